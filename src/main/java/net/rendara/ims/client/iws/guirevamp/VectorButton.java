package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Button drawn as a rounded, shaded shape in its background color instead
 * of from images; lighter under the mouse, darker while pressed.
 */
public class VectorButton extends JButton
{
	public VectorButton()
	{
		setContentAreaFilled(false);
		setFocusPainted(false);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		ButtonModel model = getModel();
		Color base = getBackground();
		if (model.isPressed())
			base = base.darker();
		else if (model.isRollover())
			base = base.brighter();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint(new GradientPaint(0, 0, base.brighter(), 0, getHeight(), base.darker()));
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, getHeight() / 2, getHeight() / 2);
		g2.dispose();
		super.paintComponent(g);
	}
}
