/*
 * Extends the base tree renderer so that GENERIC_GROUP nodes show a filter image after their name.
 * The superclass first sets colors, icons and text, and for generic groups it also clears the
 * open, leaf and closed icons. This class then replaces the label text with HTML from
 * addIconToTheEnd: a one-row table holding the node name and an img whose src is the filter
 * image's string form.
 */
package net.dalnovan.ims.client.ui.eplist.render;

import java.awt.Component;

import javax.swing.JTree;

import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.model.MLNode;
import net.rendara.ims.client.iws.guirevamp.IwsImages;

public class FilteredTreeCellRender extends MLBaseTreeCellRender {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		@SuppressWarnings("unchecked")
		ViewNode<MLNode> viewNode = (ViewNode<MLNode>) value;
		if (ViewNode.NodeType.GENERIC_GROUP.equals(viewNode.getType())) {
			addIconToTheEnd(viewNode, IwsImages.getImage("filter.png").toString());
		}
		return this;
	}

	/**
	 * Add filter icon to the end of text in JTree node
	 * 
	 * @param viewNode
	 * @param iconPath
	 */
	@SuppressWarnings("unchecked")
	private void addIconToTheEnd(ViewNode viewNode, String iconPath) {

		StringBuilder builder = new StringBuilder("<html><table cellpadding=3><tr><td>");
		builder.append(viewNode.getName());
		builder.append("</td><td width=");
		builder.append(3);
		builder.append(">");
		builder.append("<img src=\"").append(iconPath); 
		builder.append("\">");
		builder.append("</td></tr></table></html>");

		// This replaces any text the superclass set for this node.
		setText(builder.toString());
	}
}
