/*
 * Draws the status strip across the main window: a box for the signed-in user, a wide box for the
 * selected incident and a speaker button at the right, each at fixed pixel positions on the system
 * info color. The speakerMuted flag is read only while the speaker button paints, where it adds
 * the NOWAY_ICON at half opacity over the sound icon. Clicking the button opens the shared
 * SpeakerVolumeFrame popup.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import net.rendara.ims.client.iws.system.ImsResources;
import net.rendara.ims.client.iws.ui.SpeakerVolumeFrame;

/**
 * Status Panel, contains Incident ID and User ID
 */
public class PaneStatus extends JPanel
{
	private JPanel userPanel = null;

	private JPanel speakerPanel = null;

	private JButton speakerButton = null;

	private JLabel userLabel = null;

	private JPanel incidentPanel = null;

	private JLabel incidentLabel = null;
	
	/**
	 * Read only by the speaker button's paint code, so a change shows at the button's next
	 * repaint.
	 */
	private boolean speakerMuted;

	/**
	 * This is the default constructor
	 */
	public PaneStatus()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setLayout(null);
		// The three children span x 10 to 846, inside the 856 width less the 3 pixel empty border
		// and the 1 pixel line on each side.
		this.setSize(856, 55);
		this.setBackground(SystemColor.info);
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createLineBorder(Color.gray, 1)));
		this.add(getUserPanel(), null);
		this.add(getIncidentPanel(), null);
		this.add(getSpeakerPanel(), null);
	}

	private JPanel getUserPanel()
	{
		if (userPanel == null)
		{
			userLabel = new JLabel();
			userPanel = new JPanel();
			userPanel.setLayout(new BorderLayout());
			userPanel.setBackground(SystemColor.info);
			// Ends at x 164, leaving an 8 pixel gap before the incident box at 172.
			userPanel.setBounds(10, 10, 154, 34);
			userLabel.setText("Logged in user name");
			userPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
			userPanel.add(userLabel, BorderLayout.CENTER);
		}
		return userPanel;
	}

	private JPanel getSpeakerPanel()
	{
		if (speakerPanel == null)
		{
			speakerPanel = new JPanel();
			speakerPanel.setLayout(new BorderLayout());
			speakerPanel.setBounds(809, 11, 37, 35);
			speakerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			speakerPanel.setBackground(SystemColor.info);
			speakerPanel.add(getSpeakerButton(), BorderLayout.CENTER);
		}
		return speakerPanel;
	}

	/**
	 * This method initializes speakerButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getSpeakerButton()
	{
		if (speakerButton == null)
		{
			speakerButton = new JButton()
			{
				public void paintComponent(Graphics g)
				{
					super.paintComponent(g);
					Graphics2D g2d = (Graphics2D) g;
					// The previous composite is kept so it can be restored; otherwise later
					// painting on the same Graphics would stay half transparent.
					Composite oldComp = g2d.getComposite();
					Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f);
					g2d.setComposite(alphaComp);
					if (speakerMuted)
						g2d.drawImage(ImsResources.NOWAY_ICON.getImage(), 4, 2, this);
					g2d.setComposite(oldComp);
				}
			};

			speakerButton.setIcon(ImsResources.SOUND_ICON);
			speakerButton.setBackground(SystemColor.info);
			speakerButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Opens the shared popup on every click; the status strip keeps no reference
					// to it.
					SpeakerVolumeFrame.getInstance().show();
				}
			});
		}
		return speakerButton;
	}

	private JPanel getIncidentPanel()
	{
		if (incidentPanel == null)
		{
			incidentLabel = new JLabel();
			incidentPanel = new JPanel();
			incidentPanel.setLayout(new BorderLayout());
			incidentPanel.setBackground(SystemColor.info);
			// Spans x 172 to 802, ending 7 pixels before the speaker panel at 809.
			incidentPanel.setBounds(172, 12, 630, 33);

			incidentLabel.setText("Selected incident name/alias");
			incidentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
			incidentPanel.add(incidentLabel, BorderLayout.CENTER);
		}
		return incidentPanel;
	}

	public boolean isSpeakerMuted() {
		return speakerMuted;
	}

	/**
	 * Only stores the flag; no repaint is requested here.
	 */
	public void setSpeakerMuted(boolean speakerMuted) {
		this.speakerMuted = speakerMuted;
	}
}
