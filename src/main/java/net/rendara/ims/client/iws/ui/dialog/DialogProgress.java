/*
 * Hosts a PaneProgress inside a non-resizable dialog owned by the ProgressParent's frame, and
 * forwards bounds, value, text, tooltip and indeterminate settings to that pane. The shorter
 * constructors chain to the five-argument one, which defaults to a button, modal behaviour and
 * DISPOSE_ON_CLOSE. Listeners added with addCloseEventListener run, in the order they were added,
 * when the window is closed from its frame. dispose clears the references to the parent and the
 * pane.
 */
package net.rendara.ims.client.iws.ui.dialog;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;

import net.dalnovan.ims.client.common.Listeners.EventListener;
import net.rendara.ims.client.iws.ui.ProgressParent;
import net.rendara.ims.client.iws.ui.pane.PaneProgress;

public class DialogProgress extends JDialog {

	private PaneProgress paneProgress = null;

	private ProgressParent progressParent;

	private int parentX;

	private int parentY;

	private int parentWidth;

	private int parentHeight;

	private String title;

	private boolean useButton;

	/**
	 * Created lazily by the first addCloseEventListener call, so it stays null when no one
	 * listens.
	 */
	private Vector<EventListener> closeEventListener = null;

	public DialogProgress(ProgressParent progressParent, String title) {
		this(progressParent, title, true);
	}

	public DialogProgress(ProgressParent progressParent, String title, boolean useButton) {
		this(progressParent, title, useButton, true);
	}

	public DialogProgress(ProgressParent progressParent, String title, boolean useButton, boolean isModal) {
		this(progressParent, title, useButton, isModal, DISPOSE_ON_CLOSE);
	}

	public DialogProgress(ProgressParent progressParent, String title, boolean useButton, boolean isModal, int closeBehabior) {
		// progressParent must be non-null, since its frame is needed here as the owner and again
		// for placement in initialize.
		super(progressParent.getFrame(), isModal);

		this.progressParent = progressParent;
		this.parentX = progressParent.getFrame().getX();
		this.parentY = progressParent.getFrame().getY();
		this.parentWidth = progressParent.getFrame().getWidth();
		this.parentHeight = progressParent.getFrame().getHeight();
		this.title = title;
		this.useButton = useButton;

		initialize();
		setDefaultCloseOperation(closeBehabior);
	}

	@Override
	public void dispose() {

		progressParent = null;
		paneProgress = null;

		super.dispose();
	}

	private void initialize() {
		setTitle(this.title);
		setPreferredSize(new Dimension(326, 140));

		// The height depends on whether the pane shows a button: 326x140 with one, 326x90 without.
		// pack below applies this preferred size.
		if (this.useButton)
			setPreferredSize(new Dimension(326, 140));
		else
			setPreferredSize(new Dimension(326, 90));

		setLocationRelativeTo(progressParent.getFrame());

		getContentPane().add(getPaneProgress());

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// This runs on a close from the window frame, not on a direct dispose call, so
				// code that disposes the dialog itself does not notify close listeners.
				fireCloseEvent();
			}
		});

		pack();
		setResizable(false);
	}

	private PaneProgress getPaneProgress() {

		// The pane is built once and reused. After dispose nulls it, setters that go through this
		// method create a new pane, while setToolTip and setProgressText skip the call.
		if (paneProgress == null) {
			paneProgress = new PaneProgress(this, useButton);
		}

		return paneProgress;
	}

	public ProgressParent getProgressParent() {
		return progressParent;
	}

	public void setProgressBounds(int min, int max) {
		getPaneProgress().setProgressBounds(min, max);
	}

	public void setProgressValue(int value) {
		getPaneProgress().setValue(value);
	}

	public void setToolTip(String text) {
		if (paneProgress != null)
			paneProgress.setToolTipText(text);
	}

	public void setProgressText(String text) {
		if (paneProgress != null) {
			paneProgress.setProgressText(text);
		}
	}

	public void addCloseEventListener(EventListener listener) {

		// Duplicates are not checked, so a listener added twice runs twice per close.
		if (closeEventListener == null) {
			closeEventListener = new Vector<EventListener>();
		}
		closeEventListener.add(listener);
	}

	private void fireCloseEvent() {

		if (closeEventListener == null) {
			return;
		}

		@SuppressWarnings("rawtypes")
		Iterator iter = closeEventListener.iterator();
		EventListener listener;
		// Listeners run in insertion order. An exception thrown by one stops the remaining
		// listeners from running.
		while (iter.hasNext()) {
			listener = (EventListener) iter.next();
			listener.execute();
		}
	}

	public void setProgressBounds(int min, int max, int current) {
		getPaneProgress().setProgressBounds(min, max, current);
	}

	public void setIndeterminate(boolean b) {
		getPaneProgress().setIndeterminate(b);
	}
}
