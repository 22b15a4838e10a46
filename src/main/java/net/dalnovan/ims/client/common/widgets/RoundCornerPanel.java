/*
 * A SwingX panel painted as a translucent black rectangle with 30-pixel rounded corners, at alpha
 * 120 out of 255.
 */
package net.dalnovan.ims.client.common.widgets;

import java.awt.Color;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

public class RoundCornerPanel extends JXPanel{
	public RoundCornerPanel() {
		//
		// Translucent black background with rounded corners.
		//
		Color translucent = new Color( Color.black.getRed(), Color.black.getGreen(), Color.black.getBlue(), 120);
		// Zero insets, 30 by 30 corner arcs, and a 1-pixel border in the same colour as the fill.
		RectanglePainter backgroundPainter = new RectanglePainter(0, 0, 0, 0, 30, 30, true, translucent, 1f, translucent);
		setBackgroundPainter(backgroundPainter);
	}
}
