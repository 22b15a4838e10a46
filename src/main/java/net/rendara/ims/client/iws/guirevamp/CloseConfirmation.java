package net.rendara.ims.client.iws.guirevamp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

/**
 * Modal Yes/No question asked before a member is removed from an incident
 * (memberName given) or before the local IWS leaves it (memberName null).
 * After it is closed, <code>isConfirmed()</code> tells the answer.
 */
public class CloseConfirmation extends JDialog {

	private static final long serialVersionUID = 1L;

	private boolean confirmed = false;

	/**
	 * @param owner the incidents frame
	 * @param memberType kind of the member, such as "Channel" or "IWS"
	 * @param incidentName the incident
	 * @param memberName the member to remove; null to leave the incident
	 * @param title the dialog title
	 */
	public CloseConfirmation(JFrame owner, String memberType, String incidentName, String memberName, String title) {
		super(owner, title, true);
		String text;
		if (memberName == null) {
			text = I18NUtils.getString("ui.dialog.closeConfirm.leave.body", incidentName);
		} else {
			text = I18NUtils.getString("ui.dialog.closeConfirm.remove.body", memberType, memberName, incidentName);
		}
		initialize(text);
		setLocationRelativeTo(owner);
	}

	private void initialize(String text) {
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBackground(UIConstants.DIALOG_BG_COLOR);
		contentPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));

		JLabel label = new JLabel("<html>" + text.replace("\n", "<br>") + "</html>", SwingConstants.CENTER);
		label.setFont(UIConstants.DIALOG_FONT_GENERAL);
		label.setForeground(UIConstants.DIALOG_FG_COLOR);
		contentPane.add(label, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		buttonPanel.setOpaque(false);
		buttonPanel.add(getButton(new YesButton(), true));
		buttonPanel.add(getButton(new NoButton(), false));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(contentPane);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setResizable(false);
	}

	private JButton getButton(JButton button, final boolean answer) {
		button.setPreferredSize(new Dimension(82, 32));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirmed = answer;
				setVisible(false);
				dispose();
			}
		});
		return button;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
