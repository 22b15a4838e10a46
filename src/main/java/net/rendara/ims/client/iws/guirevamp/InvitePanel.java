/*
 * A right-aligned strip of two image-only invite buttons over a painted background image. Each
 * button fetches its dialog from that dialog's getInstance, passing the owning incident frame's
 * incidents frame, then shows it and raises it.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Bottom strip of an incident's members panel with the two invite buttons:
 * one opens the resource (channel) tree, the other the IWS (agency) tree,
 * whose nodes are then dragged onto the incident.
 */
public class InvitePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private IncidentFrame incFrame;
	private JButton jButtonInvChan;
	private JButton jButtonInvIws;

	public InvitePanel(IncidentFrame incFrame) {
		this.incFrame = incFrame;
		// Right alignment with a 5 px horizontal gap and a 1 px vertical gap keeps both buttons
		// against the right edge of the strip.
		setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		jButtonInvChan = getButton(IwsImages.INV_CHAN, IwsImages.INV_CHAN_GR);
		jButtonInvChan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChanDialog dialog = ChanDialog.getInstance(InvitePanel.this.incFrame.getIncidentsFrame());
				dialog.setVisible(true);
				// toFront also raises a dialog that was already visible but hidden behind other
				// windows.
				dialog.toFront();
			}
		});
		jButtonInvIws = getButton(IwsImages.INV_IWS, IwsImages.INV_IWS_GR);
		jButtonInvIws.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IwsDialog dialog = IwsDialog.getInstance(InvitePanel.this.incFrame.getIncidentsFrame());
				dialog.setVisible(true);
				dialog.toFront();
			}
		});
		add(jButtonInvChan);
		add(jButtonInvIws);
	}

	private JButton getButton(ImageIcon icon, ImageIcon disabledIcon) {
		JButton button = new JButton(icon);
		button.setDisabledIcon(disabledIcon);
		// The preferred size matches the icon exactly, and with no border or content fill only the
		// image is drawn.
		button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setRequestFocusEnabled(false);
		return button;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The image is drawn after the superclass paints the background; the child buttons are
		// painted later, so they appear on top of it.
		g.drawImage(IwsImages.BOT_MEMBERS.getImage(), 0, 0, this);
	}
}
