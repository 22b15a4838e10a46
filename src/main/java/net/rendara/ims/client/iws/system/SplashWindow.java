package net.rendara.ims.client.iws.system;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Borderless window showing the splash image in the middle of the screen
 * while the application starts.
 */
public class SplashWindow extends Window {

	private Image image;

	private SplashWindow(Frame owner, Image image) {
		super(owner);
		this.image = image;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screen.width - width) / 2, (screen.height - height) / 2, width, height);
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}

	/**
	 * Shows the image and returns the invisible frame that owns the splash
	 * window; hiding and disposing that frame closes the splash.
	 */
	public static Frame splash(Image image) {
		Frame frame = new Frame();
		SplashWindow window = new SplashWindow(frame, image);
		window.setVisible(true);
		return frame;
	}
}
