package net.dalnovan.ims.client.common.decorators;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Layer UI that slides a panel in and out on the glass pane by revealing a snapshot image of it,
 * driven by a Swing timer.
 */
public class SlideOutPanelUI extends AbstractLayerUI<JComponent> implements ActionListener {

	/**
	 * Values of animationDirection; 0, the initial value, means nothing has been shown yet.
	 */
	public static final int INCOMING = 1;
	public static final int OUTGOING = -1;
	/**
	 * A full slide takes 1000 ms and the timer ticks every 50 ms, so about 20 frames.
	 */
	public static final float ANIMATION_DURATION = 1000f;
	public static final int ANIMATION_SLEEP = 50;
	public int x = 0;
	public int y = 0;

	private JComponent sheet;
	private boolean animating;
	private int animationDirection;
	Timer animationTimer;
	long animationStart;
	private Dimension tempWindowSize;
	private AnimatingSheet animatingSheet = new AnimatingSheet();
	private JPanel glass;

	/**
	 * @see org.jdesktop.jxlayer.plaf.AbstractLayerUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		@SuppressWarnings("unchecked")
		JXLayer<JComponent> l = (JXLayer<JComponent>) c;
		glass = l.getGlassPane();
		glass.setLayout(null);
	}

	/**
	 * @see org.jdesktop.jxlayer.plaf.AbstractLayerUI#uninstallUI(javax.swing.JComponent)
	 */
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		@SuppressWarnings("unchecked")
		JXLayer<JComponent> l = (JXLayer<JComponent>) c;
		glass.setLayout(new FlowLayout());
	}

	public void setCenter(boolean isCenter) {
		 glass.setLayout(new GridBagLayout());
	}

	/**
	 * Slides the content pane of the dialog in on the glass pane at the given position.
	 * 
	 * @param dialog
	 * @param xPos
	 * @param yPos
	 */
	public JComponent showJDialogAt(JDialog dialog, int xPos, int yPos) {
		// Direction stays INCOMING after the slide-in ends, so a new sheet can only be shown after
		// hideSheet; until then the current sheet is returned unchanged.
		if (animationDirection == INCOMING)
			return sheet;

		this.x = xPos;
		this.y = yPos;
		sheet = (JComponent) dialog.getContentPane();
		
		// Let's find out how much screen space we need to allow for this component
		JWindow tempWindow = new JWindow();
		tempWindow.getContentPane().add(sheet);
		tempWindow.pack();
		tempWindowSize = tempWindow.getSize();
		tempWindow.removeAll();
		
		setDecoration(sheet);

		animationDirection = INCOMING;
		setAniPosition(x, y);
		startAnimation();
		return sheet;
	}

	/**
	 * Slides the panel in on the glass pane at the given position. A mouse click on the panel
	 * hides it again.
	 * 
	 * @param panel
	 * @param xPos
	 * @param yPos
	 */
	public JComponent showJPanelAt(JPanel panel, int xPos, int yPos) {
		if (animationDirection == INCOMING)
			return sheet;

		this.x = xPos;
		this.y = yPos;
		
		// Let the panel listen for a mouse click which will hide the sheet
		panel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				SlideOutPanelUI.this.hideSheet();
			}
		});
		sheet = panel;
		setDecoration(sheet);
		animationDirection = INCOMING;
		
		// Let's find out how much screen space we need to allow for this component
		JWindow tempWindow = new JWindow();
		tempWindow.getContentPane().add(sheet);
		tempWindow.pack();
		tempWindowSize = tempWindow.getSize();
		tempWindow.removeAll();

		setComponentPosition(x, y);
		setAniPosition(x, y);
		startAnimation();
		return sheet;
	}

	public void setDecoration(JComponent sheet) {
	}

	public void hideSheet() {
		// Nothing to hide, or already sliding out.
		if (this.sheet == null || animationDirection == OUTGOING)
			return;

		animationDirection = OUTGOING;
		setAniPosition(x, y);
		startAnimation();
	}

	/**
	 * Swaps the real sheet for the animating snapshot; the snapshot is taken here, so it shows the
	 * sheet's current contents.
	 */
	private void setAniPosition(int x, int y) {
		glass.repaint();
		animatingSheet.setSource(sheet);
		animatingSheet.setLocation(x, y);
		glass.removeAll();
		glass.add(animatingSheet);
		glass.setVisible(true);
	}

	private void setComponentPosition(int x, int y) {
		glass.removeAll();
		sheet.setLocation(x, y);
		glass.add(sheet);
	}

	private void startAnimation() {
		// A running slide is stopped and restarted from zero; the timer object is reused.
		if (animationTimer != null && animationTimer.isRunning()) {
			stopAnimation();
		}

		animationStart = System.currentTimeMillis();
		if (animationTimer == null) {
			animationTimer = new Timer(ANIMATION_SLEEP, this);
		}

		animating = true;
		animationTimer.start();
	}

	private void stopAnimation() {
		animationTimer.stop();
		animating = false;
	}

	/**
	 * Advances the slide animation on each timer tick.
	 */
	public void actionPerformed(ActionEvent e) {
		if (animating) {
			// Progress fraction, clamped to 1. After 400 ms it is 0.4: an incoming 200-px sheet
			// shows 80 px, an outgoing one 120 px.
			float animationPercent = (System.currentTimeMillis() - animationStart) / ANIMATION_DURATION;
			animationPercent = Math.min(1.0f, animationPercent);
			int animatingHeight = 0;
			if (animationDirection == INCOMING) {
				animatingHeight = (int) (animationPercent * sheet.getHeight());
			}
			else {
				animatingHeight = (int) ((1.0f - animationPercent) * sheet.getHeight());
			}
			animatingSheet.setAnimatingHeight(animatingHeight);
			animatingSheet.repaint();
			// At the end the snapshot is replaced by the real sheet when sliding in, or the glass
			// pane is cleared and hidden when sliding out.
			if (animationPercent >= 1.0f) {
				stopAnimation();
				if (animationDirection == INCOMING) {
					finishShowingSheet();
				}
				else {
					glass.removeAll();
					glass.setVisible(false);
				}
			}
		}
	}

	public void finishShowingSheet() {
		setComponentPosition(x, y);
		glass.invalidate();
		glass.repaint();
	}

	/**
	 * This is a panel that gets rendered in the glassPane while the animation runs. The
	 * animation builds up to this panel such that it's the same as the source.
	 */
	class AnimatingSheet extends JPanel {

		Dimension animatingSize = new Dimension(0, 1);
		JComponent source;
		BufferedImage offscreenImage;

		public AnimatingSheet() {
			setOpaque(true);
		}

		public void setSource(JComponent source) {
			this.source = source;
			animatingSize.width = (int) tempWindowSize.getWidth();
			makeOffscreenImage(source);
		}

		public void setAnimatingHeight(int height) {
			animatingSize.height = height;
			setSize(animatingSize);
		}

		/**
		 * Renders the source once into a translucent image of the packed size; paint only crops
		 * this image.
		 */
		private void makeOffscreenImage(JComponent source) {
			GraphicsConfiguration gfxConfig = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice().getDefaultConfiguration();
			offscreenImage = gfxConfig.createCompatibleImage((int) tempWindowSize.getWidth(), (int) tempWindowSize.getHeight(),
					Transparency.TRANSLUCENT);
			Graphics2D offscreenGraphics = (Graphics2D) offscreenImage.getGraphics();
			source.paint(offscreenGraphics);
		}

		/**
		 * 
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		public Dimension getPreferredSize() {
			return animatingSize;
		}

		/**
		 * 
		 * @see javax.swing.JComponent#getMinimumSize()
		 */
		public Dimension getMinimumSize() {
			return animatingSize;
		}

		/**
		 * 
		 * @see javax.swing.JComponent#getMaximumSize()
		 */
		public Dimension getMaximumSize() {
			return animatingSize;
		}

		/**
		 * 
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		public void paint(Graphics g) {
			// Draws the bottom rows of the snapshot at the top, so the sheet appears to slide down
			// from the upper edge.
			BufferedImage fragment = offscreenImage.getSubimage(0, offscreenImage.getHeight() - animatingSize.height,
					source.getWidth(), animatingSize.height);
			g.drawImage(fragment, 0, 0, this);
		}
	}
}
