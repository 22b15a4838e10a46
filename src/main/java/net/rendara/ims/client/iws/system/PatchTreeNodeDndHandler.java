/*
 * Starts drags from the patch tree and, when a drag ends without a successful drop at a point
 * outside the tree's visible area, asks the agency frame to delete the dragged nodes. init must
 * run before any drag, since it stores the tree and registers this one shared handler as the
 * tree's gesture listener. A gesture saves the selection, flags the patch tree model as dragging
 * and registers this handler with IncidentPanelDndHandler as the drag source. dragDropEnd then
 * clears that flag and restores the saved selection before it decides whether to delete.
 */
package net.rendara.ims.client.iws.system;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.IOException;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.rendara.ims.client.iws.model.IwsPatchTreeModel;
import net.rendara.ims.client.iws.ui.AgencyFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drag handler of the patch tree: dragging selected incidents, consoles or
 * channels out of the tree and dropping them outside it deletes them.
 */
public class PatchTreeNodeDndHandler extends TreeNodeDndHandler implements DragSourceListener
{
	private static Log log = LogFactory.getLog(PatchTreeNodeDndHandler.class);
	private static PatchTreeNodeDndHandler handler;
	protected DragSource dragSource;
	private TreePath[] selectedPath;

	public static PatchTreeNodeDndHandler getInstance()
	{
		if (handler == null)
		{
			handler = newInstance();
		}
		return handler;
	}

	private synchronized static PatchTreeNodeDndHandler newInstance()
	{
		if (handler == null)
		{
			handler = new PatchTreeNodeDndHandler();
		}
		return handler;
	}

	private PatchTreeNodeDndHandler()
	{
		log.debug("PatchTreeNodeDndHandler instance constructed.");
	}

	/**
	 * Must be called before any gesture, because it sets the jTree that dragGestureRecognized and
	 * dragDropEnd read; calling it again replaces the tree and creates another DragSource with
	 * another recognizer.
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
		// With no selection no drag starts, so the dragging flag and the source handler are only
		// set for a drag that really begins.
		selectedPath = jTree.getSelectionPaths();
		if (selectedPath != null)
		{
			// selecting rows while dragging must not act on the nodes
			IwsPatchTreeModel.getInstance().setDndInAction(true);
			// The transferable offers no data flavor and throws for any request, so no target can
			// pull data from it; what was dragged is kept in the selection saved above.
			dragSource.startDrag(dge, DragSource.DefaultMoveDrop,
					new Transferable()
					{
						@Override
						public DataFlavor[] getTransferDataFlavors()
						{
							return new DataFlavor[0];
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
							throw new UnsupportedFlavorException(flavor);
						}
					}, this);
			// Tells the incident panels which tree handler the current drag comes from.
			IncidentPanelDndHandler.getInstance().setSrcHandler(this);
		}
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {}

	@Override
	public void dragExit(DragSourceEvent dse) {}

	/**
	 * The drag has ended: restore the selection and, when the nodes were
	 * dropped outside the patch tree, delete them.
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		IwsPatchTreeModel.getInstance().setDndInAction(false);
		// Puts back the selection saved at the gesture, undoing any rows selected while the drag
		// passed over the tree.
		jTree.setSelectionPaths(selectedPath);
		Point p = dsde.getLocation();
		// A drop that a target accepted is left to that target, and without a location there is
		// nothing to test, so neither case deletes.
		if (dsde.getDropSuccess() || p == null)
		{
			return;
		}
		// The location is in screen coordinates and is converted in place; for example, a tree at
		// screen (100, 200) and a drop at (150, 260) give (50, 60).
		SwingUtilities.convertPointFromScreen(p, jTree);
		// Only the visible rectangle counts, so a point over rows scrolled out of view is treated
		// as outside the tree.
		if (!jTree.getVisibleRect().contains(p))
		{
			log.debug("Patch tree nodes dropped outside the tree: delete.");
			AgencyFrame.getInstance().dndDelete();
		}
	}
}
