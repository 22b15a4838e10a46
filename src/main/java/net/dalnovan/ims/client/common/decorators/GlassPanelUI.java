package net.dalnovan.ims.client.common.decorators;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Layer UI that shows one panel at a time on the layer's glass pane, either at a given location or
 * centered, and optionally hides it after a delay.
 */
public class GlassPanelUI extends AbstractLayerUI<JComponent> {
	private JPanel sheet;
	private JPanel glass;
	private Timer autoHideTimer;
	private boolean isCenter;

	/**
	 * @see org.jdesktop.jxlayer.plaf.AbstractLayerUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		@SuppressWarnings("unchecked")
		JXLayer<JComponent> l = (JXLayer<JComponent>) c;
		glass = l.getGlassPane();
		// No layout manager, so the location set in showJPanelAt is used as is.
		glass.setLayout(null);
	}

	/**
	 * @see org.jdesktop.jxlayer.plaf.AbstractLayerUI#uninstallUI(javax.swing.JComponent)
	 */
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		glass.setLayout(new FlowLayout());
	}

	/**
	 * 
	 * @param isCenter whether the panel is centered on the glass pane
	 */
	public void setCenter(boolean isCenter) {
		this.isCenter = isCenter;
		if (this.isCenter)
			glass.setLayout(new GridBagLayout());
		else
			glass.setLayout(null);
	}

	/**
	 * 
	 * @param millisecond delay after which the shown panel is hidden
	 */
	public void setAutoHideTimer(int millisecond) {
		if (autoHideTimer != null && autoHideTimer.isRunning()) {
			autoHideTimer.stop();
		}
		// Replaces any earlier timer; the old one is stopped only if it was running.
		autoHideTimer = new Timer(millisecond, new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				hidePanel();
			}
		});
		// One shot: the panel is hidden once per showing, not repeatedly.
		autoHideTimer.setRepeats(false);
	}

	/**
	 * Shows the content pane of the dialog on the glass pane at the given position. The position
	 * is ignored when centering was enabled with setCenter().
	 * 
	 * @param dialog
	 * @param xPos
	 * @param yPos
	 */
	public void showJDialogAt(JDialog dialog, int xPos, int yPos) {
		showJPanelAt((JPanel) dialog.getContentPane(), xPos, yPos);
	}

	/**
	 * Shows the panel on the glass pane at the given position. The position is ignored when
	 * centering was enabled with setCenter().
	 * 
	 * @param panel
	 * @param xPos
	 * @param yPos
	 */
	public void showJPanelAt(JPanel panel, int xPos, int yPos) {
		this.sheet = panel;
		if (!isCenter) {
			sheet.setLocation(xPos, yPos);
		}
		// Only one panel is shown at a time, so whatever was on the glass pane is removed first.
		glass.removeAll();
		glass.repaint();
		glass.add(sheet);
		glass.setVisible(true);

		if (autoHideTimer != null) {
			autoHideTimer.start();
		}
	}

	public void hidePanel() {
		if (this.sheet != null) {
			glass.remove(sheet);
			sheet = null;
		}
		glass.removeAll();
		glass.setVisible(false);

		if (autoHideTimer != null) {
			autoHideTimer.stop();
		}
		// Auto-hide applies to one showing only; call setAutoHideTimer again before the next show.
		autoHideTimer = null;
		isCenter = false;
	}
}
