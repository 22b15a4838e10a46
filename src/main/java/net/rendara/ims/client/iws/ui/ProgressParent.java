package net.rendara.ims.client.iws.ui;

import javax.swing.JFrame;

/**
 * Owner of a progress dialog: the frame the dialog sits over and the
 * worker thread its cancel button interrupts.
 */
public interface ProgressParent {

	public JFrame getFrame();

	public Thread getThread();
}
