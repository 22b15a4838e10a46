package net.rendara.ims.client.iws.system;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drop side of the tree drags onto incident panels: it keeps the handler of
 * the tree the current drag came from and paints the ghost image of the
 * dragged tree rows.
 */
public class IncidentPanelDndHandler
{
	private static Log log = LogFactory.getLog(IncidentPanelDndHandler.class);
	private static IncidentPanelDndHandler handler;
	private TreeNodeDndHandler srcHandler;
	private CellRendererPane rendererPane = new CellRendererPane();

	public static IncidentPanelDndHandler getInstance()
	{
		if (handler == null)
		{
			handler = newInstance();
		}
		return handler;
	}

	private synchronized static IncidentPanelDndHandler newInstance()
	{
		if (handler == null)
		{
			handler = new IncidentPanelDndHandler();
		}
		return handler;
	}

	private IncidentPanelDndHandler()
	{
		log.debug("IncidentPanelDndHandler instance constructed.");
	}

	public void setSrcHandler(TreeNodeDndHandler srcHandler)
	{
		this.srcHandler = srcHandler;
	}

	/**
	 * Paints the selected rows of the tree, half transparent, into one image;
	 * null when no row is selected.
	 */
	public BufferedImage getDragImage(JTree tree)
	{
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null)
		{
			return null;
		}
		Rectangle area = null;
		for (TreePath path : paths)
		{
			Rectangle bounds = tree.getPathBounds(path);
			if (bounds != null)
			{
				area = (area == null) ? bounds : area.union(bounds);
			}
		}
		if (area == null)
		{
			return null;
		}
		BufferedImage image = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		for (TreePath path : paths)
		{
			Rectangle bounds = tree.getPathBounds(path);
			if (bounds == null)
			{
				continue;
			}
			Object value = path.getLastPathComponent();
			Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, value, true,
					tree.isExpanded(path), tree.getModel().isLeaf(value), tree.getRowForPath(path), false);
			rendererPane.paintComponent(g2, c, tree, bounds.x - area.x, bounds.y - area.y, bounds.width, bounds.height);
		}
		g2.dispose();
		return image;
	}
}
