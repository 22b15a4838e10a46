/*
 * Lets the user reorder tabs by dragging them. A press records the tab under the mouse. Each drag
 * event over another tab moves the pressed tab there, and a release ends the drag.
 */
package net.dalnovan.ims.client.ui.eplist;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose tabs the user can reorder by dragging them with the mouse.
 */
public class DraggableTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;
	/**
	 * Index of the tab being dragged, or -1 when no drag is running or the press was not on a tab.
	 */
	private int draggedIndex = -1;

	public DraggableTabbedPane() {
		MouseAdapter dragger = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				draggedIndex = indexAtLocation(e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e) {
				int target = indexAtLocation(e.getX(), e.getY());
				if (draggedIndex >= 0 && target >= 0 && target != draggedIndex) {
					moveTab(draggedIndex, target);
					// The tab now sits at target, so later drag events move it on from its new
					// index.
					draggedIndex = target;
				}
			}

			public void mouseReleased(MouseEvent e) {
				draggedIndex = -1;
			}
		};
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}

	private void moveTab(int from, int to) {
		String title = getTitleAt(from);
		Icon icon = getIconAt(from);
		Component comp = getComponentAt(from);
		String tip = getToolTipTextAt(from);
		Component tabComp = getTabComponentAt(from);
		boolean enabled = isEnabledAt(from);
		// Removing the tab discards its title, icon, tip, custom header and enabled state, so they
		// are read first and restored after insertTab.
		removeTabAt(from);
		insertTab(title, icon, comp, tip, to);
		setTabComponentAt(to, tabComp);
		setEnabledAt(to, enabled);
		setSelectedIndex(to);
	}
}
