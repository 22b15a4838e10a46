/*
 * Paints a rounded outline in one color and stroke width, and gives insets that keep the content
 * inside the line and away from the curved corners.
 */
package net.dalnovan.ims.client.common.decorators;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Line border of the given color and thickness with rounded corners.
 */
public class RoundCornerBorder extends AbstractBorder {

	private int arc;
	private Color color;
	private int thickness;

	public RoundCornerBorder(int arc, Color color, int thickness) {
		this.arc = arc;
		this.color = color;
		this.thickness = thickness;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(thickness));
		// The stroke is centered on its path, so the box is moved in by half the thickness and
		// shrunk by the whole of it; thickness 4 on a 100x50 border draws 96x46 at offset 2.
		int half = thickness / 2;
		g2.drawRoundRect(x + half, y + half, width - thickness, height - thickness, arc, arc);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// With thickness 2 and arc 16, the inset is 2 + 4 = 6 on every side.
		int inset = thickness + arc / 4;
		return new Insets(inset, inset, inset, inset);
	}
}
