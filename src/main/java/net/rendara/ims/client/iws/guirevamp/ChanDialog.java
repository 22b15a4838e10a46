/*
 * Shows the shared IwsChannelTreeModel as an agency and channel tree in a resizable dialog. Bar
 * images are painted behind its rows. The dialog's width comes from alias text widths and its
 * height from the first agency's channel count. getInstance caches one dialog, and the static
 * scroll pane means the tree is built once and registered back with the model through setJTree.
 * Changes to the model resize the dialog to a recomputed preferred size. A press handler placed
 * ahead of the tree's other mouse listeners keeps a multi-node selection intact, and the tree is
 * handed to the drag-and-drop handler for copy or move.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.rendara.ims.client.iws.model.IwsChannelTreeModel;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;
import net.rendara.ims.client.iws.system.ChannelTreeNodeDndHandler;

/**
 * A public class extending <code>JDialog</code> to holding channel tree and
 * its panels.
 *
 */
public class ChanDialog extends JDialog
{
	/**
	 * Static, so the scroll pane and the tree inside it are built once and reused by every
	 * ChanDialog instance.
	 */
	private static JScrollPane channelScroll = null;
	private JTree channelJTree = null;
	/**
	 * Cached instance that getInstance creates on first use.
	 */
	private static ChanDialog chanDialog = null;
	private static final int MIN_ALLOWED_WIDTH = 175;
	private static final int MIN_ALLOWED_HEIGHT = 50;
	/**
	 * Pixel step between painted rows; the bar images are laid out assuming each tree row is this
	 * tall.
	 */
	private static final int TREE_ROW_HEIGHT = 24;

	/**
	 * Sizes the dialog from alias widths and the first agency's channel count before building
	 * content; for example, width 190 and height 100 give a 200×150 dialog.
	 */
	public ChanDialog(JFrame p)
	{
		super(p, "Add Resource");
		int width = getDialogWidth();
		int height = getDialogHeight();
		setSize(new Dimension(width +10, height +50));
		setBackground(new Color(99, 140, 206));
		initialize();
	}

	private void initialize()
	{
		getContentPane().setLayout(new BorderLayout());
		setResizable(true);
		getContentPane().add(getJScrollPane2(), BorderLayout.CENTER);
		setLocation(0, 0);
	}

	/**
	 * Creates the shared scroll pane on the first call only; later calls return it unchanged,
	 * along with its tree.
	 */
	protected JScrollPane getJScrollPane2()
	{
		if (channelScroll == null)
		{
			channelScroll = new JScrollPane();
			channelScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			channelScroll.setSize(new Dimension(getDialogWidth(),getDialogHeight()));
			channelScroll.setViewportView(getChannelJTree());
		}
		return channelScroll;
	}

	/**
	 * Builds the tree once, then returns the same tree on later calls.
	 */
	private JTree getChannelJTree()
	{
		if (channelJTree == null)
		{
			channelJTree = new JTree()
			{
				// Paints bar images behind the rows, then lets the non-opaque tree draw itself
				// over them with super.paint. Example with one expanded agency of three channels:
				// agency bar at y=0, channel bars at 24 and 48, the bottom bar and end cap at 72,
				// leaving i at 96.
				public void paint(Graphics g)
				{
					Node node = (Node) getModel().getRoot();
					List agencies = node.getChildren();
					int i = 0;

					Iterator iter = agencies.iterator();
					while (iter.hasNext())
					{
						g.drawImage(IwsImages.AGENCY_BAR.getImage(), 0, i, this);
						g.drawImage(IwsImages.AGNC_END_UP.getImage(),
									getDialogWidth()-7, i, this);
						AgencyNode agencyNode = (AgencyNode) iter.next();
						List channels = agencyNode.getChildren();
						// Expansion is read from the tree registered with the model, at the row
						// closest to the agency's y position.
						if (IwsChannelTreeModel.getInstance().getJTree().isExpanded(channelJTree.getClosestPathForLocation(0,i)))
						{
							g.drawImage(IwsImages.AGNC_END_DOWN.getImage(),
								getDialogWidth()-7, i, this);
							Iterator iter2 = channels.iterator();
							while (iter2.hasNext())
							{
								ChannelNode chanNode = (ChannelNode)iter2.next();
								i += TREE_ROW_HEIGHT;
								// The last channel of an agency gets the bottom bar and end cap
								// instead of the plain bar.
								if (iter2.hasNext())
						    	{
								    g.drawImage(IwsImages.IWS_BAR.getImage(), 0, i, this);
						    	}
						    	else
						    	{
								    g.drawImage(IwsImages.IWS_BAR_BOT.getImage(), 0, i, this);
								    g.drawImage(IwsImages.IWS_BAR_END.getImage(), getDialogWidth()-7, i, this);
						    	}
						    }
						}
					    i += TREE_ROW_HEIGHT;
					}
					// Fills the remaining height, down to getDialogHeight, with plain bars.
					for (; i < getDialogHeight(); i += TREE_ROW_HEIGHT)
					{
					    g.drawImage(IwsImages.IWS_BAR.getImage(), 0, i, this);
					}
					// Keeps the tree's preferred size equal to the computed dialog size, so the
					// scroll pane re-lays out when channels change.
					if (getSize().height != getDialogHeight())
					{
						setPreferredSize(new Dimension(getDialogWidth(), getDialogHeight()));
						revalidate();
					}
					super.paint(g);
				}
			};

			IwsChannelTreeModel channelTreeModel = IwsChannelTreeModel.getInstance();
			// Every change in the shared model resizes the dialog to its recomputed preferred
			// size.
			channelTreeModel.addTreeModelListener(new TreeModelListener()
			{
				public void treeNodesChanged(TreeModelEvent e)
				{
					setSize(getPreferredSize());
				}
				public void treeNodesInserted(TreeModelEvent e)
				{
					setSize(getPreferredSize());
				}
				public void treeNodesRemoved(TreeModelEvent e)
				{
					setSize(getPreferredSize());
				}
				public void treeStructureChanged(TreeModelEvent e)
				{
					Dimension scrollSize = channelScroll.getSize();
					// On a structure change, the scroll pane height is first reset to 25 pixels
					// per first-agency channel plus 25; for example, 4 channels give 125.
					scrollSize.height = getChannelCount()*25 + 25;
					channelScroll.setSize(scrollSize);
					setSize(getPreferredSize());
				}
			});
			// Registers this tree with the model; the paint code reads it back to test expansion.
			channelTreeModel.setJTree(channelJTree);

			channelJTree.putClientProperty("JTree.lineStyle", "None");
			channelJTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			channelJTree.setBackground(new Color(99, 140, 206));
			channelJTree.setRootVisible(false);
			channelJTree.setShowsRootHandles(false);
			channelJTree.setOpaque(false);
			// getWidth here is the dialog's width, already set by the constructor, so the tree is
			// 5 pixels narrower than the dialog.
			channelJTree.setPreferredSize(new Dimension(getWidth() - 5,getDialogHeight()-5));

			channelJTree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					int x = evt.getX();
					int y = evt.getY();
					TreePath clickedPath = channelJTree.getClosestPathForLocation(x, y);
					// Only a click inside the top-left 16×14 pixel area toggles the row closest to
					// it, through the model.
					if (x < 16 && y < TREE_ROW_HEIGHT-10)
					{
						IwsChannelTreeModel.getInstance().toggleOpenCloseRow(clickedPath);
					}
				}
			});

			// A press off every path, or while nothing is selected, passes through untouched; only
			// a press on an already selected path is consumed.
			MouseAdapter myMouseAdapter = new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					TreePath clickedPath = channelJTree.getClosestPathForLocation(e.getX(), e.getY());
					// if clickedPath is null, return
					if (clickedPath == null) return;
					// keep the current selection when pressing onto an already selected node
					TreePath[] selectedPaths = channelJTree.getSelectionPaths();
					if (selectedPaths == null) return;
					boolean isClickedPathSelected = false;
					for (int i=0; i<selectedPaths.length; i++)
					{
						if (selectedPaths[i].equals(clickedPath))
						{
							isClickedPathSelected = true;
							break;
						}
					}
					if (isClickedPathSelected)
					{
						// do not let tree preform selection, this consumes the event
						// and prevents bubbling down to event chain
						e.consume();
					}
				}
			};
			channelJTree.addMouseListener(myMouseAdapter);
			// re-add the other listeners so that myMouseAdapter runs first
			MouseListener[] mls = channelJTree.getMouseListeners();
			// Each listener other than myMouseAdapter, including the click toggler above, is moved
			// to the end while keeping its relative order.
			for (int i=0; i<mls.length; i++)
			{
				if (mls[i] != myMouseAdapter)
				{
					channelJTree.removeMouseListener(mls[i]);
					channelJTree.addMouseListener(mls[i]);
				}
			}

			// getRowCount is re-read on each pass, so rows revealed by expanding an agency are
			// also visited. For example, two collapsed agencies give 2 rows; expanding the first
			// with 3 channels makes 5, and the loop goes on to expand the second agency at row 4.
			for (int i=0; i<channelJTree.getRowCount(); i++)
			{
				channelJTree.expandPath(channelJTree.getPathForRow(i));
			}
			// Enables copy or move drag-and-drop on the tree.
			ChannelTreeNodeDndHandler.getInstance().init(channelJTree, DnDConstants.ACTION_COPY_OR_MOVE);
		}
		return channelJTree;
	}
	
	/**
	 * Returns the shared ChanDialog instance, creating it on first use
	 * 
	 * @param incidentsFrame
	 * @return <code>chanDialog</code>
	 */
	public static ChanDialog getInstance(IncidentsFrame incidentsFrame)
	{
		// The frame argument is used only on the first call; later calls return the existing
		// dialog whatever frame is passed.
		if (chanDialog == null)
			chanDialog = new ChanDialog(incidentsFrame);
		return chanDialog;
	}
	
	/**
	 * Computes the dialog width from the widest agency and channel alias
	 * 
	 * @return maxWidth
	 */
	private int getDialogWidth()
	{
		// Takes the widest of each agency alias in 14-point bold Arial plus 25 and each channel
		// alias in 12-point bold plus 50, with a floor of MIN_ALLOWED_WIDTH. For example, an
		// agency alias 80 pixels wide gives 105 and a channel alias 140 wide gives 190, so 190 is
		// returned; if every value is below 175, 175 is returned.
		RootNode root = (RootNode) IwsChannelTreeModel.getInstance().getRoot();
		FontMetrics chanelMetrics = getFontMetrics(new Font("Arial", Font.BOLD, 12));
		FontMetrics agencyMetrics = getFontMetrics(new Font("Arial", Font.BOLD, 14));

		int maxWidth = 0;
		List agencyNodes = root.getChildren();
		Iterator iter = agencyNodes.iterator();
		while (iter.hasNext())
		{
			AgencyNode agencyNode = (AgencyNode)iter.next();
			// use agency name/alias
			List channels = agencyNode.getChildren();
			int length = agencyMetrics.stringWidth( agencyNode.getAlias() ) + 25;
			if ( length > maxWidth )
				maxWidth = length;
			Iterator iter2 = channels.iterator();
			while (iter2.hasNext())
			{
				ChannelNode channel = (ChannelNode)iter2.next();
				length = chanelMetrics.stringWidth( channel.getAlias() ) + 50;
				if ( length > maxWidth )
					maxWidth = length;
			}
		}
		if (maxWidth < MIN_ALLOWED_WIDTH)
			return MIN_ALLOWED_WIDTH;
		else
			return maxWidth;
	}
	
	/**
	 * Specifies the preferred size that the <code>ChanDialog</code> component
	 * should have.
	 */
	public Dimension getPreferredSize()
	{
		// Recomputed on each call from the current tree, so the model listeners' setSize calls
		// follow alias and channel changes; the 50 matches the extra height the constructor adds.
		Dimension dim = getSize();
		dim.width = getDialogWidth();
		dim.height = getDialogHeight() + 50;
		return dim;
	}

	/**
	 * Gets the channel count of the first agency node
	 * 
	 * @return channel count
	 */
	private int getChannelCount()
	{
		// Counts only the first agency's channels, the same basis that getDialogHeight uses.
		RootNode root = (RootNode) IwsChannelTreeModel.getInstance().getRoot();
		AgencyNode agencyNode = (AgencyNode) root.getChildAt(0);
		return agencyNode.getChildCount();
	}

	/**
	 * Computes the channel dialog height from the channels of the first agency
	 * 
	 * @return dialog height
	 */
	private static int getDialogHeight()
	{
		// Adds TREE_ROW_HEIGHT plus 1, that is 25 pixels, for each channel of the first agency
		// only; channels of other agencies do not count. For example, 4 channels give 100.
		RootNode root = (RootNode) IwsChannelTreeModel.getInstance().getRoot();
		AgencyNode agencyNode = (AgencyNode) root.getChildAt(0);
		int height = 0;
		int length = 0;
		List channels = agencyNode.getChildren();
		Iterator iter2 = channels.iterator();
		while (iter2.hasNext())
		{
			ChannelNode chanNode = (ChannelNode)iter2.next();
			length = TREE_ROW_HEIGHT+1;
			height += length;
		}
		return height;
	}
}
