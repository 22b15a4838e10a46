package net.rendara.ims.client.iws.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JFrame;

/**
 * Layout of the agency frame.
 * <p>For the frame's main panel: the first three children (agency, incident
 * and channel panels) share the top row in equal columns; each further child
 * (log, status bar) keeps its own height, stacked below across the full width.</p>
 * <p>For a tree panel: the last child is the title label across the top; below
 * it the other children side by side, the button panel (the second child, or the
 * first if {@link #setButtonPanelFirst} is set) with a fixed width, the tree
 * panel taking the rest.</p>
 */
public class MyTreeLayout implements LayoutManager {

	private static final int GAP = 3;
	private static final int COLUMNS = 3;

	private boolean framePanel;
	private int buttonWidth;
	private int labelHeight;
	private boolean buttonPanelFirst;

	/** Layout of the main panel filling the given frame. */
	public MyTreeLayout(JFrame frame) {
		framePanel = true;
	}

	public MyTreeLayout(int buttonWidth, int labelHeight) {
		this.buttonWidth = buttonWidth;
		this.labelHeight = labelHeight;
	}

	public MyTreeLayout(int labelHeight) {
		this(0, labelHeight);
	}

	public void setButtonPanelFirst(boolean buttonPanelFirst) {
		this.buttonPanelFirst = buttonPanelFirst;
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int x = in.left;
		int y = in.top;
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;
		int n = parent.getComponentCount();
		if (framePanel) {
			int bottom = y + height;
			for (int i = n - 1; i >= COLUMNS; i--) {
				Component c = parent.getComponent(i);
				bottom -= c.getHeight();
				c.setBounds(x, bottom, width, c.getHeight());
			}
			int columns = Math.min(n, COLUMNS);
			for (int i = 0; i < columns; i++) {
				int left = x + width * i / columns;
				parent.getComponent(i).setBounds(left, y, x + width * (i + 1) / columns - left - GAP, bottom - y - GAP);
			}
			return;
		}
		if (n == 0) {
			return;
		}
		parent.getComponent(n - 1).setBounds(x, y, width, labelHeight);
		y += labelHeight + GAP;
		height -= labelHeight + GAP;
		int buttonIndex = buttonPanelFirst ? 0 : 1;
		int treeWidth = n > 2 ? width - buttonWidth - GAP : width;
		for (int i = 0; i < n - 1; i++) {
			int w = (n > 2 && i == buttonIndex) ? buttonWidth : treeWidth;
			parent.getComponent(i).setBounds(x, y, w, height);
			x += w + GAP;
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return parent.getSize();
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}
}
