package net.rendara.ims.client.iws.system;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.tree.TreePath;

import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drag source for the agency tree. The drop side reads the selected agencies from this handler,
 * not from the Transferable.
 */
public class AgencyTreeNodeDndHandler extends TreeNodeDndHandler implements DragSourceListener
{
	private static Log log = LogFactory.getLog(AgencyTreeNodeDndHandler.class);
	private static AgencyTreeNodeDndHandler handler;
	protected DragSource dragSource;
	Rectangle rect2D = new Rectangle();
	private TreePath[] selectedPath;
	private Map selectedAgencyMap = new HashMap();
	
	public static AgencyTreeNodeDndHandler getInstance()
    {
    	// The unlocked check skips synchronization once the instance exists. newInstance checks
    	// again under the lock, so concurrent first calls build only one handler.
    	if(handler == null)
    	{
    		handler = newInstance();
    	}
    	return handler;
    }
	
    private synchronized static AgencyTreeNodeDndHandler newInstance()
    {
		if (handler == null)
		{
			handler = new AgencyTreeNodeDndHandler();
		}
		return handler;
    }
    
	private AgencyTreeNodeDndHandler()
	{
		log.debug("AgencyTreeNodeDndHandler instance constructed.");
	}
	
    /**
     * Each call makes a new DragSource and adds one more gesture recognizer to the tree. Only the
     * latest DragSource is kept.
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
    	// Replaced on every gesture, even when no path is selected and no drag starts.
    	selectedAgencyMap = IwsAgencyTreeModel.getInstance().getSelectedAgenciesToAdd();
    	
		// With nothing selected, getSelectionPaths gives null and no drag begins.
		if (selectedPath != null)
		{
			// The selection is applied again before and after startDrag, so the tree keeps the
			// paths captured at the gesture.
			jTree.setSelectionPaths(selectedPath);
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
		// Only reached after a drag has started, so selectedPath is non-null here. The selection
		// is restored whether or not the drop succeeded.
		jTree.setSelectionPaths(selectedPath);
	}
	
	/**
	 * not interested in this event but include for completeness
	 */
	@Override
	public void dragExit(DragSourceEvent dse){}

	/**
	 * Resets the drag cursor to the default one, whatever the drop action.
	 */
	private void setCursor(DragSourceDragEvent dsde)
	{	
		dsde.getDropAction();
		// A null cursor hands cursor choice back to the default drag behaviour for the whole drag.
		dsde.getDragSourceContext().setCursor(null);
	}
    
	class WindowMovingDragSourceListener extends DragSourceAdapter
	                     implements DragSourceMotionListener {
	  private JWindow win;
	  private boolean firstCall = true;
	
	  public WindowMovingDragSourceListener(JWindow w) {
	    win = w;
	  }
	
	  @Override
	  public void dragDropEnd(DragSourceDropEvent dsde) {
	    System.err.println("dragDropEnd(): " + dsde);
	    win.setVisible(false);
	    firstCall = true;
	  }
	
	  @Override
	  public void dragMouseMoved(DragSourceDragEvent dsde) {
	    Point p = dsde.getLocation();
	    p.translate(32, 16);
	    win.setLocation(p);
	    if (firstCall) {
	      win.setVisible(true);
	      firstCall = false;
	    }
	  }
	}

	public Map getSelectedAgencyMap()
	{
		return selectedAgencyMap;
	}

	/**
	 * Overwritten again at the next drag gesture.
	 */
	public void setSelectedAgencyMap(Map selectedAgencyMap)
	{
		this.selectedAgencyMap = selectedAgencyMap;
	}
	
	
}
