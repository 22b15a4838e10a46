package net.rendara.ims.client.dnd;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Icon showing a picture of a component as it is painted on screen,
 * half see-through if asked, e.g. as the image dragged with the mouse.
 */
public class ComponentIcon implements Icon {

	private Component component;
	private boolean translucent;

	public ComponentIcon(Component component, boolean translucent) {
		this.component = component;
		this.translucent = translucent;
	}

	public int getIconWidth() {
		return component.getWidth();
	}

	public int getIconHeight() {
		return component.getHeight();
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create(x, y, getIconWidth(), getIconHeight());
		if (translucent) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		}
		component.paint(g2);
		g2.dispose();
	}
}
