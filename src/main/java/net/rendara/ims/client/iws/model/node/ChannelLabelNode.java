/*
 * Fixed grouping node that heads the channel entries in a tree, always built with the alias and
 * name "Channels" and the constant CHANNEL_ID. It keeps no state of its own, so selecting it does
 * nothing and rendering only swaps in the channel label icon.
 */
package net.rendara.ims.client.iws.model.node;

import java.util.Iterator;

import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.system.ImsResources;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChannelLabelNode extends Node{
    private static Log log = LogFactory.getLog(ChannelLabelNode.class);

    public static final String CHANNEL_LABEL = "Channels";
    public static final Integer CHANNEL_ID = new Integer("54321");
	
	public ChannelLabelNode() {
		super(CHANNEL_LABEL, CHANNEL_LABEL, CHANNEL_ID);
	}
	
	private ChannelLabelNode(ChannelLabelNode node) {
		super(node);
	}
	
	/**
	 * Duplicates the subtree recursively when copyChildren is true; a copied child that addChild
	 * rejects is printed and skipped.
	 */
	public Node deepCopy(boolean copyChildren) {
		
		ChannelLabelNode copyChannelLabelNode = new ChannelLabelNode(this);
		if (copyChildren) {
			for (Iterator it = getChildren().iterator(); it.hasNext();) {
				Node childNode = (Node) it.next();
				Node copyChildNode = childNode.deepCopy(true);
				
				try {
					copyChannelLabelNode.addChild(copyChildNode);
				} catch (NodeExistsException e) {
					//well, its already added, so dont do it
					e.printStackTrace();
				}
			}
		}
		
		return copyChannelLabelNode;
	}

	@Override
	public void selected() {			
	}
	
	public void setRenderer(DefaultTreeCellRenderer renderer) {
		renderer.setIcon(ImsResources.CHANNEL_LABEL_ICON);
	}
	
}
