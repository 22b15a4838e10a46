/*
 * Dialog that asks for the name of a new endpoint list. It shows a name label and a text field
 * inside a rounded panel, with OK and Cancel image buttons, all placed at fixed coordinates on a
 * 300x180 window. Getter methods build the widgets lazily on first use from initComponents, so
 * later calls return the same instances. OK stores the typed text and closes the dialog unless the
 * text is empty; in that case a warning appears and the dialog stays open. The caller reads the
 * result through getName once the dialog is closed, and a main method shows the dialog on its own.
 */
package net.dalnovan.ims.client.ui.eplist;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.dalnovan.ims.client.common.decorators.RoundCornerBorder;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.FixedLengthJTextField;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

import org.apache.commons.lang.StringUtils;

public class NewEndpointListConfirmDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	// Panels
	private JPanel contentPanel;

	// Buttons
	private JButton okButton;
	private JButton cancelButton;

	// Labels
	private JLabel nameLabel;

	// Text Fields
	private JTextField nameTextField;

	// Class Variables
	private String listName;

	// Construction specific variables
	private int MAX_LIST_NAME = 40;

	/* Preferred look and feel theme */
	private final static String PREFERRED_LOOK_AND_FEEL = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

	/**
	 * Without a parent argument JDialog supplies its own owner frame, and centerDialog centers on
	 * that owner's bounds; main re-centers the dialog on screen afterwards with
	 * setLocationRelativeTo(null).
	 */
	public NewEndpointListConfirmDialog() {
		initComponents();
	}

	public NewEndpointListConfirmDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Overrides Component.getName, so this returns the entered list name, trimmed, instead of a
	 * component name. It is null until OK has been pressed, and after a rejected empty attempt it
	 * holds an empty string.
	 */
	public String getName() {
		return listName == null ? null : listName.trim();
	}

	private void initComponents() {
		// The size must be set before anything else, because centerDialog and getContentPanel both
		// compute positions from getWidth and getHeight.
		setSize(300, 180);
		centerDialog();
		setTitle(I18NUtils.getString("ui.dialog.newList.title"));
		setResizable(false);
		setForeground(UIConstants.DIALOG_FG_COLOR);
		// With a null layout each child keeps the bounds or location its getter gives it; on a
		// JDialog this call is forwarded to the content pane.
		setLayout(null);

		Container contentPane = getContentPane();
		contentPane.add(getContentPanel());
		contentPane.add(getOkButton());
		contentPane.add(getCancelButton());
		contentPane.setBackground(UIConstants.DIALOG_BG_COLOR);

		initKeyStroke();
	}

	/**
	 * Center Dialog Relative to Its Parent.
	 */
	private void centerDialog() {
		// A parent at (100, 100) sized 800x600 has its center at (500, 400), so the 300x180 dialog
		// is placed at (350, 310).
		int centerX = getParent().getX() + getParent().getWidth() / 2;
		int centerY = getParent().getY() + getParent().getHeight() / 2;
		setBounds(centerX - getWidth() / 2, centerY - getHeight() / 2, getWidth(), getHeight());
	}

	private JTextField getNameTextField() {
		if (nameTextField == null) {
			// MAX_LIST_NAME, 40, is passed to FixedLengthJTextField as its length.
			nameTextField = new FixedLengthJTextField(MAX_LIST_NAME);
			nameTextField.setAutoscrolls(true);
			nameTextField.setBounds(72, 13, 180, 30);
		}
		return nameTextField;
	}

	private JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new JLabel();
			nameLabel.setText(I18NUtils.getString("ui.dialog.newList.label.name"));
			nameLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
			nameLabel.setFont(UIConstants.DIALOG_FONT_SMALL);
			// The bounds use the preferred size read after the text and font are set, so they fit
			// the localized label.
			nameLabel.setBounds(12, 20, nameLabel.getPreferredSize().width, nameLabel.getPreferredSize().height);
		}
		return nameLabel;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);

			cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
			cancelButton.setForeground(UIConstants.BUTTON_FG_COLOR);
			// Cancel sits on the same row as OK, with OK at x 52 and Cancel at x 165.
			cancelButton.setLocation(165, 106);
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cancelButtonActionPerformed(evt);
				}
			});
		}
		return cancelButton;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);

			okButton.setText(I18NUtils.getString("ui.button.ok"));
			okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
			okButton.setLocation(52, 106);
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					okButtonActionPerformed(evt);
				}
			});
		}
		return okButton;
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			int OFFSET_FROM_CENTER = 30;
			int PANEL_WIDTH = 268;
			int PANEL_HEIGH = 60;
			// For the 300x180 dialog this gives x = (300 - 268) / 2 = 16 and y = (180 - 60) / 2 -
			// 30 = 30, which places the panel above the vertical center.
			int x = (NewEndpointListConfirmDialog.this.getWidth() - PANEL_WIDTH) / 2;
			int y = (NewEndpointListConfirmDialog.this.getHeight() - PANEL_HEIGH) / 2 - OFFSET_FROM_CENTER;
			contentPanel.setBounds(x, y, PANEL_WIDTH, PANEL_HEIGH);
			contentPanel.setBorder(new RoundCornerBorder(30, UIConstants.DIALOG_FG_COLOR, 2));
			contentPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
			contentPanel.setLayout(null);

			contentPanel.add(getNameLabel());
			contentPanel.add(getNameTextField());
		}
		return contentPanel;
	}

	private static void installLnF() {
		try {
			String lnfClassname = PREFERRED_LOOK_AND_FEEL;
			if (lnfClassname == null)
				lnfClassname = UIManager.getCrossPlatformLookAndFeelClassName();
			UIManager.setLookAndFeel(lnfClassname);
		} catch (Exception e) {
			// On failure the current look and feel stays in place and only a message is printed.
			System.err.println("Cannot install " + PREFERRED_LOOK_AND_FEEL + " on this platform:" + e.getMessage());
		}
	}

	public static void main(String args[]) {

		installLnF();
		new IwsImages(NewEndpointListConfirmDialog.class);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				NewEndpointListConfirmDialog dialog = new NewEndpointListConfirmDialog();
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setTitle("NewEndpointListConfirmDialog");
				dialog.setLocationRelativeTo(null);
				// The content pane's preferred size is set to the dialog's current size so that
				// pack sizes the window around that content pane.
				dialog.getContentPane().setPreferredSize(dialog.getSize());
				dialog.pack();
				dialog.setVisible(true);
			}
		});
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The raw text is stored before the check, so listName changes even when the check below
		// rejects it.
		listName = getNameTextField().getText();
		// StringUtils.isEmpty only catches null or zero-length text.
		if (StringUtils.isEmpty(listName)) {
			IDialog messageDialog = new MessageMLDialog(IncidentsFrame.getInstance(),
					I18NUtils.getString("ui.dialog.noEmptyList.title"),
					I18NUtils.getString("ui.dialog.noEmptyList.body"), AbstractMLDialog.MessageType.WARNING_TYPE);
			// The warning is shown and then disposed, while this dialog stays open so the user can
			// enter a name.
			messageDialog.showDialog();
			messageDialog.disposeDialog();
		} else {
			dispose();
		}

	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Cancel leaves listName as it was, so getName still returns whatever an earlier OK press
		// stored.
		dispose();
	}

	private void initKeyStroke() {
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Enter goes through doClick, so it runs the same check as a mouse click on OK.
				getOkButton().doClick();
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// OK is also made the root pane's default button.
		getRootPane().setDefaultButton(getOkButton());
	}

}
