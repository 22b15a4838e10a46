package net.rendara.ims.client.iws.ui;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.JTree;

/**
 * Tree that scrolls by itself while something is dragged near its visible
 * edge, so a drop can reach rows out of view.
 */
public class AutoScrollingJTree extends JTree implements Autoscroll {

	private static final int MARGIN = 12;

	public Insets getAutoscrollInsets() {
		Rectangle inner = getVisibleRect();
		return new Insets(inner.y + MARGIN, inner.x + MARGIN,
				getHeight() - inner.y - inner.height + MARGIN, getWidth() - inner.x - inner.width + MARGIN);
	}

	public void autoscroll(Point cursor) {
		int row = getClosestRowForLocation(cursor.x, cursor.y);
		if (row < 0) {
			return;
		}
		Rectangle visible = getVisibleRect();
		if (cursor.y < visible.y + MARGIN) {
			row = Math.max(0, row - 1);
		} else if (cursor.y > visible.y + visible.height - MARGIN) {
			row = Math.min(getRowCount() - 1, row + 1);
		}
		scrollRowToVisible(row);
	}
}
