package net.rendara.ims.client.iws.guirevamp;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Base of the ghost drop listeners: the drop target component and the test
 * whether a drop point lies on it.
 */
public abstract class AbstractGhostDropManager implements GhostDropListener {

	protected JComponent component;

	public AbstractGhostDropManager(JComponent component) {
		this.component = component;
	}

	/**
	 * Converts a drop location on the screen into the target's coordinates.
	 */
	protected Point getTranslatedPoint(Point point) {
		Point p = (Point) point.clone();
		SwingUtilities.convertPointFromScreen(p, component);
		return p;
	}

	/**
	 * Whether a point in the target's coordinates lies on its visible part.
	 */
	protected boolean isInTarget(Point point) {
		return component.isShowing() && component.getVisibleRect().contains(point);
	}
}
