/*
 * Transparent panel that draws a drag image centred on the pointer. Before each new draw it
 * repaints the rectangle drawn last, which erases the old ghost. Calling setImage with null erases
 * the last ghost and stops drawing.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GhostGlassPane extends JPanel {
	private BufferedImage dragged = null;
	private Point location = new Point(0, 0);
	private Rectangle ghostRec;

	public GhostGlassPane() {
		setOpaque(false);
		ghostRec = new Rectangle();
	}

	public void setImage(BufferedImage dragged) {
		// Clearing the image repaints the last ghost area at once; resetting ghostRec makes the
		// next paintImages start without erasing.
		if (dragged == null && ghostRec != null) {
			Graphics2D g2 = (Graphics2D)getGraphics();
			g2.setClip(ghostRec);
			this.paintImmediately(ghostRec.x,ghostRec.y,ghostRec.width,ghostRec.height);
		}
		this.dragged = dragged;
		ghostRec = null;
	}

	public void setPoint(Point location) {
		this.location = location;
	}

	public void paintImages(Point p) {
		if (dragged == null) {
			return;
		}
		setPoint(p);

		Graphics2D g2 = (Graphics2D) getGraphics();
		
		if (ghostRec == null) {
			ghostRec = new Rectangle();
		}
		else {
			g2.setClip(ghostRec);
			this.paintImmediately(ghostRec.x,ghostRec.y,ghostRec.width,ghostRec.height);
		}
		// Centres the image on the point, so a 40x20 image at (100,50) fills the rectangle
		// (80,40,40,20).
		ghostRec.setBounds((int) (location.getX() - dragged.getWidth(this) / 2),
				(int) (location.getY() - dragged.getHeight(this) / 2), dragged.getWidth(),
				dragged.getHeight());
		g2.setClip(ghostRec);
		g2.drawImage(dragged, (int) (location.getX() - dragged.getWidth(this) / 2),
				(int) (location.getY() - dragged.getHeight(this) / 2), null);
	}

	/**
	 * Showing an already visible pane repaints each child's bounds. Hiding removes all children
	 * and repaints later on the event thread.
	 */
	public void setVisible(boolean aFlag)
	{
		if(aFlag && !isVisible())
		{
			super.setVisible(aFlag);
		}
		else if(aFlag)
		{
			Component[] components = getComponents();
			for(Component c : components)
			{
				Rectangle r = c.getBounds();
				this.paintImmediately(r);
			}
		}
		else if(!aFlag)
		{
			this.removeAll();
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					repaint();
				}
			});
			
		}
	}
	
	/**
	 * Returning true stops revalidation from climbing past this pane.
	 */
	public boolean isValidateRoot(){
		return true;
	}
}
