package net.rendara.ims.client.iws.model.node;

import java.util.Iterator;

import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.system.ImsResources;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a group node for Consoles 
 */
public class ConsoleLabelNode extends Node {
    private static Log log = LogFactory.getLog(ConsoleLabelNode.class);
    public static final String CONSOLE_LABEL = "Iwses";  
	public static final Integer CONSOLE_ID = new Integer("12345");
	
	/**
	 * Fixed grouping node with the alias and name "Iwses". Every instance shares the same id.
	 */
	public ConsoleLabelNode() {
		super(CONSOLE_LABEL, CONSOLE_LABEL, CONSOLE_ID);
	}
	
	private ConsoleLabelNode(ConsoleLabelNode node) {
		super(node);
	}
	
	/**
	 * Each child copies its whole subtree. A duplicate child is printed, logged as an error and
	 * skipped, and the copy goes on.
	 */
	public Node deepCopy(boolean copyChildren) {
		
		ConsoleLabelNode copyConsoleLabelNode = new ConsoleLabelNode(this);
		if (copyChildren) {
			for (Iterator it = getChildren().iterator(); it.hasNext();) {
				Node childNode = (Node) it.next();
				Node copyChildNode = childNode.deepCopy(true);
				
				try {
					copyConsoleLabelNode.addChild(copyChildNode);
				} catch (NodeExistsException e) {
					//well, its already added, so dont do it
					e.printStackTrace();
					log.error("Strange. Check this out.");
				}
			}
		}
		
		return copyConsoleLabelNode;
	}

	@Override
	public void selected() {			
	}
	
	/**
	 * Sets only the icon. The renderer keeps whatever text and tooltip it already has.
	 */
	public void setRenderer(DefaultTreeCellRenderer renderer) {
		renderer.setIcon(ImsResources.CONSOLE_LABEL_ICON);
	}
	
}
