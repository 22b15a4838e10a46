/*
 * Swing timers that make a button, a label or a set of them flash by swapping between two icons on
 * each tick. Each component has a private flag that starts false, so the first tick shows image2,
 * the next image1, and so on. The timer does nothing until the caller starts it, and its ticks run
 * on the Swing event thread.
 */
package net.rendara.ims.client.iws.ui.toys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

public class FlashButtonTimer extends Timer {

	public FlashButtonTimer(int delay, final JButton button, final ImageIcon image1, final ImageIcon image2) {
		super(delay, new ActionListener() {
			private boolean isFlash;

			public void actionPerformed(ActionEvent e) {
				if (isFlash) {
					button.setIcon(image1);
					isFlash = false;
				} else {
					button.setIcon(image2);
					isFlash = true;
				}
			}

		});
	}

	public FlashButtonTimer(int delay, final JLabel label, final ImageIcon image1, final ImageIcon image2) {
		super(delay, new ActionListener() {
			private boolean isFlash;

			public void actionPerformed(ActionEvent e) {
				if (isFlash) {
					label.setIcon(image1);
					isFlash = false;
				} else {
					label.setIcon(image2);
					isFlash = true;
				}
			}

		});
	}

	/**
	 * image1 and image2 are read at the same index as components, so each must be at least as
	 * long; components that are neither JButton nor JLabel are left unchanged.
	 */
	public FlashButtonTimer(int delay, final JComponent[] components, final ImageIcon[] image1, final ImageIcon[] image2) {
		super(delay, new ActionListener() {
			private boolean isFlash[] = new boolean[components.length];

			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof JButton) {
						JButton button = (JButton) components[i];
						if (isFlash[i]) {
							button.setIcon(image1[i]);
							isFlash[i] = false;
						} else {
							button.setIcon(image2[i]);
							isFlash[i] = true;
						}
					} else if (components[i] instanceof JLabel) {
						JLabel label = (JLabel) components[i];
						if (isFlash[i]) {
							label.setIcon(image1[i]);
							isFlash[i] = false;
						} else {
							label.setIcon(image2[i]);
							isFlash[i] = true;
						}
					}
				}
			}

		});
	}

	/**
	 * Plain timer with the caller's own listener, for flashing schemes the other constructors
	 * don't cover.
	 */
	public FlashButtonTimer(int delay, ActionListener l) {
		super(delay, l);
	}

}
