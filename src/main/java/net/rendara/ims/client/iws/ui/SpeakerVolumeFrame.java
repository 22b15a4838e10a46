/*
 * Shows one shared undecorated volume popup at the mouse pointer and hides it as soon as it loses
 * the focus. The dialog and its pane are built on the first show call, not in the constructor, and
 * later calls reuse them.
 */
package net.rendara.ims.client.iws.ui;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import net.rendara.ims.client.iws.ui.pane.PaneSpeakerVolume;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Speaker volume popup: holds the <code>PaneSpeakerVolume</code>, shows it
 * above the mouse pointer and hides it when it loses the focus.
 */
public class SpeakerVolumeFrame
{
	private static Log log = LogFactory.getLog(SpeakerVolumeFrame.class);
	private static SpeakerVolumeFrame speakerVolumeFrame;

	private JDialog jDialog = null;

	private PaneSpeakerVolume paneSpeakerVolume = null;

	private SpeakerVolumeFrame()
	{
		log.debug("SpeakerVolumeFrame instance constructed.");
	}

	public static SpeakerVolumeFrame getInstance()
	{
		if (speakerVolumeFrame == null)
		{
			speakerVolumeFrame = newInstance();
		}
		return speakerVolumeFrame;
	}

	private static synchronized SpeakerVolumeFrame newInstance()
	{
		if (speakerVolumeFrame == null)
		{
			speakerVolumeFrame = new SpeakerVolumeFrame();
		}
		return speakerVolumeFrame;
	}

	private JDialog getJDialog()
	{
		if (jDialog == null)
		{
			jDialog = new JDialog();
			jDialog.setUndecorated(true);
			paneSpeakerVolume = new PaneSpeakerVolume(this);
			jDialog.setContentPane(paneSpeakerVolume);
			// There is no pack, so the dialog takes exactly the size the pane has at this point.
			jDialog.setSize(paneSpeakerVolume.getSize());
			jDialog.addComponentListener(paneSpeakerVolume);
			jDialog.addWindowFocusListener(new WindowAdapter()
			{
				public void windowLostFocus(WindowEvent e)
				{
					// The dialog is only hidden, not disposed, so the next show reuses it.
					jDialog.setVisible(false);
				}
			});
		}
		return jDialog;
	}

	/**
	 * Shows the popup with its bottom centre at the mouse pointer.
	 */
	public void show()
	{
		JDialog dialog = getJDialog();
		Point p = MouseInfo.getPointerInfo().getLocation();
		// Example: the pointer at (500, 400) and a 60 by 150 dialog give the location (470, 250),
		// putting the dialog's bottom edge on the pointer.
		dialog.setLocation(p.x - dialog.getWidth() / 2, p.y - dialog.getHeight());
		dialog.setVisible(true);
		dialog.toFront();
	}
}
