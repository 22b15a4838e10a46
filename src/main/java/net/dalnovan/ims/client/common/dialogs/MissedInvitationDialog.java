/*
 * Wraps a MissedInvitationPanel in a non-modal 450x460 window. The dialog's size is set before the
 * panel is built, because the panel shrinks the dialog while its history area is hidden. Further
 * missed invitations reach the same panel through addMissInvitation. Disposing the dialog tells
 * the owning frame to drop its reference, so the frame can create a new dialog afterwards.
 */
package net.dalnovan.ims.client.common.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;

public final class MissedInvitationDialog extends JDialog {
	
	private static final long serialVersionUID = 1069830224044710922L;
	
	private MissedInvitationPanel missedInvitationPanel;
	
	private JFrame parent;
	
	/**
	 * Has no parent, so the panel shows its built-in sample values and dispose skips the frame
	 * callback.
	 */
	protected MissedInvitationDialog() {
		setPreferredSize(new Dimension(450, 460));
		setSize(new Dimension(450, 460));
		setTitle(I18NUtils.getString("ui.dialog.missedInvte.title"));
		getContentPane().setPreferredSize(new Dimension(450, 420));
		missedInvitationPanel = new MissedInvitationPanel(this);
		getContentPane().add(missedInvitationPanel, BorderLayout.CENTER);
	}
	
	public MissedInvitationDialog(JFrame parentFrame, String incidentName, String sourceEP) {
		super(parentFrame);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Kept so dispose can reach the frame; it must be an IncidentsFrame or the cast in dispose
		// fails.
		parent = parentFrame;
		setPreferredSize(new Dimension(450, 460));
		setSize(new Dimension(450, 460));
		setTitle(I18NUtils.getString("ui.dialog.missedInvte.title"));
		getContentPane().setPreferredSize(new Dimension(4500, 420));
		missedInvitationPanel = new MissedInvitationPanel(this, incidentName, sourceEP);
		getContentPane().add(missedInvitationPanel, BorderLayout.CENTER);
		// Centres on the frame after sizing, so the placement uses the final size.
		setLocationRelativeTo(parentFrame);
		setModal(false);
	}
	
	public void addMissInvitation(String incidentName, String sourceEP) {
		missedInvitationPanel.addMissedInvite(incidentName, sourceEP);
	}

	@Override
	public void dispose() {
		// Null only for the protected constructor, which has no owning frame.
		if (parent != null) {
			IncidentsFrame frame = (IncidentsFrame)parent;
			frame.setMissedInviteDialog(null);
		}
		super.dispose();
	}	
}
