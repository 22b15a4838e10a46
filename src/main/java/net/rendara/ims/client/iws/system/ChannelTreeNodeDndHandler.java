package net.rendara.ims.client.iws.system;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.IOException;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.rendara.ims.client.iws.model.IwsChannelTreeModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drag source for the channel tree. The drop handler reads the selected channels from this handler
 * instead of the Transferable.
 */
public class ChannelTreeNodeDndHandler extends TreeNodeDndHandler implements DragSourceListener
{
	private static Log log = LogFactory.getLog(ChannelTreeNodeDndHandler.class);
	private static ChannelTreeNodeDndHandler handler;
	protected DragSource dragSource;
	private TreePath[] selectedPath;
	private Set selectedChannelSet;
	public static ChannelTreeNodeDndHandler getInstance()
    {
    	// Lock-free fast path. newInstance rechecks under the class lock, so only one handler is
    	// built.
    	if(handler == null)
    	{
    		handler = newInstance();
    	}
    	return handler;
    }
	
    private synchronized static ChannelTreeNodeDndHandler newInstance()
    {
		if (handler == null)
		{
			handler = new ChannelTreeNodeDndHandler();
		}
		return handler;
    }
    
	private ChannelTreeNodeDndHandler()
	{
		log.debug("ChannelTreeNodeDndHandler instance constructed.");
	}
	
    /**
     * Every call creates another DragSource and registers another recognizer on the tree. Only the
     * last DragSource is kept.
     */
    public void init(JTree jTree, int action)
    {	
    	this.jTree = jTree;
    	dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(jTree, action, this);
    }
    
    @Override
    public void dragGestureRecognized(DragGestureEvent dge)
    {
    	selectedPath = jTree.getSelectionPaths();
    	// Captured at gesture time and replaced even if no drag starts.
    	selectedChannelSet = IwsChannelTreeModel.getInstance().getSelectedChannelsToAdd();
		// getSelectionPaths is null when nothing is selected, and then no drag starts.
		if (selectedPath != null)
		{
			jTree.setSelectionPaths(selectedPath);
			
			//Paint standard icon at mouse position
			dragSource.startDrag(dge, DragSource.DefaultMoveNoDrop,
					new Transferable()
					{
						@Override
						public DataFlavor[] getTransferDataFlavors()
						{
							return null;
						}

						@Override
						public boolean isDataFlavorSupported(DataFlavor flavor)
						{
							return false;
						}

						@Override
						public Object getTransferData(DataFlavor flavor)
								throws UnsupportedFlavorException, IOException
						{
							return null;
						}	
					}, this);
			//Register srcHandler within destination dndHandler so to share data. 
			IncidentPanelDndHandler.getInstance().setSrcHandler(this);
			jTree.setSelectionPaths(selectedPath);
		}
    }

    /**
	 * entering the specified drag and drop operation is valid, for
	 * example set the appropriate cursors
	 */
	@Override
	public void dragEnter(DragSourceDragEvent dsde)
	{
		setCursor(dsde);
	}

	/**
	 * we are currently hovering over a valid drop target, alter the
	 * DragSourceContext (such as the appropriate cursor) based on the
	 * current user gesture (via keystrokes during the drag operation)
	 */
	@Override
	public void dragOver(DragSourceDragEvent dsde)
	{
		setCursor(dsde);
	}

	/**
	 * the user has modified the drop gesture during the current drag
	 * operation, alter the DragSourceContext as necessary
	 */
	@Override
	public void dropActionChanged(DragSourceDragEvent dsde)
	{
		setCursor(dsde);
	}

	/**
	 * the drop gesture has terminated at this point, restore the tree
	 * selection(s).
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		// Reached only after startDrag, so selectedPath is non-null. The selection is restored on
		// any drop outcome.
		jTree.setSelectionPaths(selectedPath);
	}
	
	/**
	 * leaving the drop target, show the no-drop cursor
	 */
	@Override
	public void dragExit(DragSourceEvent dse)
	{
		dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	private void setCursor(DragSourceDragEvent dsde)
	{	
		// COPY shows the copy cursor and MOVE the move cursor. Every other action, including
		// ACTION_NONE and ACTION_COPY_OR_MOVE, shows no-drop.
		int action = dsde.getDropAction();
        switch (action)
        {
            case DnDConstants.ACTION_COPY:
                dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
                break;
            case DnDConstants.ACTION_MOVE:
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
                break;
            default:
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
	}
	
	public Set getSelectedChannelSet()
	{
		return selectedChannelSet;
	}
	
	public void setSelectedChannelSet(Set selectedChannelSet)
	{
		this.selectedChannelSet = selectedChannelSet;
	}
	
}
