/*
 * Non-modal dialog for creating a new incident or, through the three-argument constructor, a talk
 * group, centred over its parent frame. Its content is a lazily built PaneNewPatch that also
 * listens to this dialog's component events, and Enter clicks the pane's OK button. Callers read
 * the entered name and the calledFromInviteToNewIncident flag back through the accessors.
 */
package net.rendara.ims.client.iws.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.ui.pane.PaneNewPatch;

public class DialogNewPatch extends JDialog {

	private JPanel jContentPane = null;

	private PaneNewPatch paneNewPatch = null;

	private JFrame frameParent;

	private boolean calledFromInviteToNewIncident = false;
	public boolean talkGroup = false;

	public DialogNewPatch(JFrame frameParent,
			boolean calledFromInviteToNewIncident) {
		super(frameParent, I18NUtils.getString("ui.dialog.newInc.title"), false);
		// Fields are set before initialize because initialize reads frameParent for positioning
		// and builds the pane with this dialog.
		this.frameParent = frameParent;
		this.calledFromInviteToNewIncident = calledFromInviteToNewIncident;
		initialize();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitleIcon(frameParent);
	}

	public DialogNewPatch(JFrame frameParent, boolean calledFromInviteToNewIncident,
			boolean talkGroup) {
		super(frameParent, I18NUtils.getString("ui.button.newTalkGroup"), false);
		this.frameParent = frameParent;
		this.talkGroup = talkGroup;
		this.calledFromInviteToNewIncident = calledFromInviteToNewIncident;
		initialize();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitleIcon(frameParent);
	}

	private void setTitleIcon(Frame parentComponent) {
		if (parentComponent != null && parentComponent.getIconImage() != null) {
			setIconImage(parentComponent.getIconImage());
		}
	}

	public void setDefaultPatchAlias(){
		getPaneNewPatch().setDefaultPatchAlias();
	}
	
	public boolean isCalledFromInviteToNewIncident() {
		return calledFromInviteToNewIncident;
	}

	public void setCalledFromInviteToNewIncident(
			boolean calledFromInviteToNewIncident) {
		this.calledFromInviteToNewIncident = calledFromInviteToNewIncident;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		int dialogWidth = 300;
		int dialogHeight = 193;
		// With a 300 by 193 size, a parent at x 0 with width 800 gives centerX 400 and a left edge
		// of 250.
		int centerX = frameParent.getX() + frameParent.getWidth() / 2;
		int centerY = frameParent.getY() + frameParent.getHeight() / 2;

		this.setBounds(centerX - dialogWidth / 2, centerY - dialogHeight / 2,
				dialogWidth, dialogHeight);
		// getJContentPane creates paneNewPatch as a side effect, so it must run before
		// addComponentListener and the Enter binding use that field, which would otherwise still
		// be null.
		this.setContentPane(getJContentPane());
		addComponentListener(paneNewPatch);
		this.setResizable(false);

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				paneNewPatch.getOkButton().doClick();
			}
		};
		// Enter anywhere in the focused window programmatically clicks OK, alongside the
		// default-button setting below.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		rootPane.registerKeyboardAction(actionListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		getRootPane().setDefaultButton(paneNewPatch.getOkButton());

	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPaneNewPatch(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Lazily creates the pane on first access; initialize triggers that, so later calls return the
	 * same instance.
	 */
	public PaneNewPatch getPaneNewPatch() {
		if (paneNewPatch == null) {
			paneNewPatch = new PaneNewPatch(this);
		}

		return paneNewPatch;
	}

	public String getIncName() {
		return getPaneNewPatch().getIncName();
	}

}
