/*
 * Drives a drag that shows a ghost image on a glass pane. A press loads the image into the pane, a
 * left-button drag paints it at the pointer in the pane's coordinates, and a release clears it and
 * fires a GhostDropEvent. The event carries the action given to the constructor, the drop point in
 * screen coordinates and the component where the drag began. A right-button release cancels the
 * drag without firing.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.rendara.ims.client.iws.system.IncidentPanelDndHandler;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

public class GhostComponentAdapter extends GhostDropAdapter implements MouseMotionListener {

	public GhostComponentAdapter(GhostGlassPane glassPane, String action) {
		super(glassPane, action);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			glassPane.setImage(null);
			return;
		}

		Component c = e.getComponent();

		// The point is cloned so the conversions below don't change the MouseEvent's own point.
		Point p = (Point) e.getPoint().clone();
		SwingUtilities.convertPointToScreen(p, c);

		// This screen-coordinate copy goes into the event, while p is then converted into
		// glass-pane coordinates.
		Point eventPoint = (Point) p.clone();

		SwingUtilities.convertPointFromScreen(p, glassPane);
		glassPane.setPoint(p);
		glassPane.setImage(null);

		fireGhostDropEvent(new GhostDropEvent(action, eventPoint, c));

		// The repaint is queued on the event thread after the listeners have run, so the last
		// ghost image is erased.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				glassPane.repaint();
			}
		});

	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Only left-button drags move the ghost image.
		if (SwingUtilities.isLeftMouseButton(e)) {
			Component c = e.getComponent();
			Point p = (Point) e.getPoint().clone();
			SwingUtilities.convertPointToScreen(p, c);
			SwingUtilities.convertPointFromScreen(p, glassPane);
			glassPane.paintImages(p);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {

		Component c = e.getComponent();
		BufferedImage image;
		if (c instanceof JTree) {
			JTree selectedTree = (JTree) c;
			TreePath selPath = selectedTree.getClosestPathForLocation(e.getX(), e.getY());
			// select the row only if the press is inside its (widened) bounds
			Rectangle bound = selectedTree.getPathBounds(selPath);
			if (bound != null) {
				// The row bounds are widened to x 0, width 600 and height 24, so a press anywhere
				// across the row strip selects it. For example, a press at (400, 60) selects a row
				// at y 48 even if its label ends at x 150.
				bound.setBounds(0, bound.y, 600, 24);
				if (bound.contains(e.getPoint())) {
					selectedTree.setSelectionPath(selPath);
				}
				else {
					selectedTree.removeSelectionPath(selPath);
				}
			}
			else {
				selectedTree.removeSelectionPath(selPath);
			}

			// For unsupported groups, and for agency nodes in the resource tree, this returns
			// before setImage, so no ghost is shown.
			if (isUnSupportedGroup(selPath)) {
				return;
			}
			if (GuiUtils.isResourceTree(selectedTree) && GuiUtils.isAgencyNode(selPath)) {
				return;
			}
			image = IncidentPanelDndHandler.getInstance().getDragImage((JTree) c);
		}
		else {

			// For components that are not trees, the ghost is a blank transparent image the size
			// of the component.
			image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		}
		Point p = (Point) e.getPoint().clone();
		SwingUtilities.convertPointToScreen(p, c);
		SwingUtilities.convertPointFromScreen(p, glassPane);
		glassPane.setImage(image);

	}

	/**
	 * This is false for a null path and true only when the last node is a ViewNode of type
	 * GENERIC_GROUP or COMMUNITY.
	 */
	private boolean isUnSupportedGroup(TreePath path) {

		boolean ret = false;
		if (path == null) {
			return ret;
		}

		Object obj = path.getLastPathComponent();

		if (obj instanceof ViewNode) {
			ViewNode viewNode = (ViewNode) path.getLastPathComponent();
			if (viewNode != null && ViewNode.NodeType.GENERIC_GROUP.equals(viewNode.getType())) {
				ret = true;
			}
			else if (viewNode != null && ViewNode.NodeType.COMMUNITY == viewNode.getType()) {
				ret = true;
			}
		}

		return ret;

	}

}
