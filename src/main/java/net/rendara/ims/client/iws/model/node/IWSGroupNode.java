/*
 * Group heading node whose label shows its alias as bold, underlined HTML, with its name as the
 * tooltip. The constructors build the label through updateRenderedComponent, and deepCopy can
 * rebuild the whole subtree beneath the node.
 */
package net.rendara.ims.client.iws.model.node;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

public class IWSGroupNode extends Node {
	
	private Component renderedComponent; 

	public IWSGroupNode(String alias, String name) {
		super(alias, name);
		updateRenderedComponent();
	}

	private IWSGroupNode(IWSGroupNode node) {
		super(node);
		updateRenderedComponent();
	}

	public Node deepCopy(boolean copyChildren) {
		IWSGroupNode copyNode = new IWSGroupNode(this);
		// Each child is copied recursively, and a child that addChild rejects as a duplicate is
		// printed and left out of the copy.
		if (copyChildren) {
			Iterator it = getChildren().iterator();
			while (it.hasNext()) {
				Node childNode = (Node) it.next();
				Node copyChildNode = childNode.deepCopy(true);

				try {
					copyNode.addChild(copyChildNode);
				} catch (NodeExistsException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The copy shares the source's label, replacing the one its constructor has just built.
		copyNode.renderedComponent = renderedComponent;
		
		return copyNode;
	}

	// DEFINE ACTION FOR WHEN NODE IS SELECTED
	public void selected() {
	}
	
	// RETURN THE COMPONENT TO USE WHEN RENDERING NODE
	public Component getRenderedComponent() {
		if (renderedComponent == null) {
			renderedComponent = new JLabel();
		}
		return renderedComponent;
	}
	
	public void updateRenderedComponent() {
		// The local name hides the field, and getRenderedComponent creates the label on first use.
		JLabel renderedComponent = (JLabel) getRenderedComponent();
		renderedComponent.setToolTipText(getName());
		renderedComponent.setText(getUpdatedRenderedLabel());
		renderedComponent.setBackground(UIConstants.EP_PANEL_BG_COLOR);
	}
	
	public String getUpdatedRenderedLabel() {
		StringBuffer buffer = new StringBuffer(
				"<html><B><U><font color='FFFFFF' face='arial' size=4 >");
		buffer.append(getAlias()).append("</font></U></B></html>");
		return buffer.toString();
	}

	/**
	 * Sets up a renderer that is shared across tree rows: the same HTML as
	 * getUpdatedRenderedLabel, no icon, and one background colour for both selected and unselected
	 * rows, so selection does not change the look.
	 */
	public void setRenderer(DefaultTreeCellRenderer renderer) {
		renderer.setToolTipText(getName());
		renderer
				.setText("<html><B><U><font color='FFFFFF' face='arial' size=4 >"
						+ getAlias() + "</font></U></B></html>");
		renderer.setIcon(null);
		renderer.setBackgroundSelectionColor(new Color(99, 140, 206));
		renderer.setBackgroundNonSelectionColor(new Color(99, 140, 206));
	}
}
