package net.rendara.ims.client.dnd;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Makes a component a drag source: when the user starts dragging it and
 * {@link #canDrag} agrees, the data of {@link #getTransferable} is dragged,
 * showing {@link #getDragIcon} under the cursor where the platform can.
 */
public abstract class DragHandler implements DragGestureListener {

	private DragGestureRecognizer recognizer;

	public DragHandler(Component component, int actions) {
		recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component, actions, this);
	}

	protected abstract boolean canDrag(DragGestureEvent e);

	protected abstract Transferable getTransferable(DragGestureEvent e);

	/**
	 * @param offset the image's place relative to the cursor; set to where
	 *            the component lies under the cursor, may be changed
	 */
	protected abstract Icon getDragIcon(DragGestureEvent e, Point offset);

	public void dragGestureRecognized(DragGestureEvent e) {
		if (!canDrag(e)) {
			return;
		}
		Transferable transferable = getTransferable(e);
		Point offset = new Point(-e.getDragOrigin().x, -e.getDragOrigin().y);
		Icon icon = getDragIcon(e, offset);
		Image image = null;
		if (icon != null && DragSource.isDragImageSupported()) {
			image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();
			icon.paintIcon(e.getComponent(), g, 0, 0);
			g.dispose();
		}
		e.startDrag(null, image, offset, transferable, null);
	}

	public void dispose() {
		if (recognizer != null) {
			recognizer.removeDragGestureListener(this);
			recognizer.setComponent(null);
			recognizer = null;
		}
	}
}
