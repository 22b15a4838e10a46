package net.rendara.ims.client.iws.system;

import java.awt.dnd.DragGestureListener;

import javax.swing.JTree;

/**
 * Base of the drag handlers of the agency, channel and patch trees: the tree
 * they start drags from.
 */
public abstract class TreeNodeDndHandler implements DragGestureListener
{
	protected JTree jTree;
}
