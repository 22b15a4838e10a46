/*
 * A root tree node that ignores selection and rendering callbacks and can duplicate itself,
 * optionally rebuilding its whole subtree by deep-copying each child in turn.
 */
package net.rendara.ims.client.iws.model.node;

import java.util.Iterator;

import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;

public class RootNode extends Node
{
	public RootNode(String alias, String name, Integer id)
	{
		super(alias, name, id);
	}
	
	public RootNode(String alias, String name)
	{
		super(alias, name);
	}
	
	private RootNode(RootNode node)
	{
		super(node);
	}
	
	@Override
	public void selected() {}
	
	@Override
	public void setRenderer(DefaultTreeCellRenderer renderer){}
	
	@Override
	public Node deepCopy(boolean copyChildren)
	{
		RootNode copyRootNode = new RootNode(this);
		if(copyChildren)
		{
			Iterator it = this.getChildren().iterator();
			while(it.hasNext())
			{
				Node childNode = (Node)it.next();
				// Passing true makes each child copy its own descendants as well, so the full
				// subtree is rebuilt under the new root.
				Node copyChildNode = childNode.deepCopy(true);
				try
				{
					copyRootNode.addChild(copyChildNode);
				} catch (NodeExistsException e)
				{
					// A rejected add is only printed, and the loop goes on with the remaining
					// children, so that child is left out of the copy.
					e.printStackTrace();
				}
			}
		}
		return copyRootNode;
	}
}
