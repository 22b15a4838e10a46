/*
 * A Metal file chooser look that swaps the stock approve and cancel buttons for image buttons and
 * loads every chooser label from I18NUtils into UIManager. createUI is the factory Swing calls for
 * this UI. It fills UIManager first because the base class reads those keys while installing. A
 * property listener keeps the custom approve button's text and tooltip in step with the chooser,
 * and it is removed again when the listeners are uninstalled.
 */
package net.dalnovan.ims.client.common.widgets;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

public class MLFileChooserUI extends MetalFileChooserUI {

	private JButton approveButton;
	private PropertyChangeListener propertyChangeListener;

	/**
	 * The strings are refreshed on every call, so each new chooser picks up whatever I18NUtils
	 * returns at that moment.
	 */
	public static ComponentUI createUI(JComponent c) {
			initI18N();
			return new MLFileChooserUI((JFileChooser) c);
	}

	public MLFileChooserUI(JFileChooser filechooser) {
		super(filechooser);
	}

	@Override
	public void installComponents(JFileChooser fc) {

		super.installComponents(fc);

		fc.setBackground(UIConstants.DIALOG_BG_COLOR);

		// Clears the base class's own approve and cancel buttons so that only the two image
		// buttons below remain in the panel.
		getButtonPanel().removeAll();

		approveButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
		// The approve text depends on the dialog type, for example the open or save wording, and
		// it is read from the chooser now and again on every change.
		approveButton.setText(getApproveButtonText(fc));
		approveButton.addActionListener(getApproveSelectionAction());
		approveButton.setToolTipText(getApproveButtonToolTipText(fc));
		getButtonPanel().add(approveButton);

		JButton cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
		// cancelButtonText and cancelButtonToolTipText are inherited fields that the base class
		// fills from UIManager before installComponents runs.
		cancelButton.setText(cancelButtonText);
		cancelButton.setToolTipText(cancelButtonToolTipText);
		cancelButton.addActionListener(getCancelSelectionAction());
		getButtonPanel().add(cancelButton);

		// The base class updates only its own approve button, which was removed, so this listener
		// repeats the update for the image button. It reacts when the approve text, its tooltip or
		// the dialog type changes.
		propertyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				String s = e.getPropertyName();
				if (s.equals(JFileChooser.APPROVE_BUTTON_TEXT_CHANGED_PROPERTY) || s.equals(JFileChooser.APPROVE_BUTTON_TOOL_TIP_TEXT_CHANGED_PROPERTY) || s.equals(JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY)) {
					doApproveButtonTextChanged(e);
				}
			}
		};
		// The listener is kept in a field so that uninstallListeners can remove the same instance.
		fc.addPropertyChangeListener(propertyChangeListener);

	}

	private void doApproveButtonTextChanged(PropertyChangeEvent e) {
		JFileChooser chooser = getFileChooser();
		approveButton.setText(getApproveButtonText(chooser));
		approveButton.setToolTipText(getApproveButtonToolTipText(chooser));
	}

	@Override
	protected void uninstallListeners(JFileChooser fc) {
		super.uninstallListeners(fc);
		// Without this removal the chooser would keep calling this UI after the look and feel is
		// replaced.
		fc.removePropertyChangeListener(propertyChangeListener);
	}

	private static void initI18N() {
		UIManager.put("FileChooser.lookInLabelText", I18NUtils.getString("FileChooser.lookInLabelText"));
		UIManager.put("FileChooser.openDialogTitleText", I18NUtils.getString("FileChooser.openDialogTitleText"));
		UIManager.put("FileChooser.saveDialogTitleText", I18NUtils.getString("FileChooser.saveDialogTitleText"));
		UIManager.put("FileChooser.saveInLabelText", I18NUtils.getString("FileChooser.saveInLabelText"));
		UIManager.put("FileChooser.upFolderToolTipText", I18NUtils.getString("FileChooser.upFolderToolTipText"));
		UIManager.put("FileChooser.homeFolderToolTipText", I18NUtils.getString("FileChooser.homeFolderToolTipText"));
		UIManager.put("FileChooser.listViewButtonToolTipText", I18NUtils.getString("FileChooser.listViewButtonToolTipText"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText",I18NUtils.getString("FileChooser.detailsViewButtonToolTipText"));
		UIManager.put("FileChooser.fileNameHeaderText", I18NUtils.getString("FileChooser.fileNameHeaderText"));
		UIManager.put("FileChooser.fileSizeHeaderText", I18NUtils.getString("FileChooser.fileSizeHeaderText"));
		UIManager.put("FileChooser.fileTypeHeaderText", I18NUtils.getString("FileChooser.fileTypeHeaderText"));
		UIManager.put("FileChooser.fileDateHeaderText", I18NUtils.getString("FileChooser.fileDateHeaderText"));
		UIManager.put("FileChooser.fileAttrHeaderText", I18NUtils.getString("FileChooser.fileAttrHeaderText"));
		UIManager.put("FileChooser.fileNameLabelText", I18NUtils.getString("FileChooser.fileNameLabelText"));
		UIManager.put("FileChooser.filesOfTypeLabelText", I18NUtils.getString("FileChooser.filesOfTypeLabelText"));
		UIManager.put("FileChooser.openButtonText", I18NUtils.getString("FileChooser.openButtonText"));
		UIManager.put("FileChooser.openButtonToolTipText", I18NUtils.getString("FileChooser.openButtonToolTipText"));
		// Save and cancel use the application's shared button keys instead of FileChooser keys, so
		// they match the other dialogs.
		UIManager.put("FileChooser.saveButtonText", I18NUtils.getString("ui.button.save"));
		UIManager.put("FileChooser.saveButtonToolTipText", I18NUtils.getString("FileChooser.saveButtonToolTipText"));
		UIManager.put("FileChooser.cancelButtonText", I18NUtils.getString("ui.button.cancel"));
		UIManager.put("FileChooser.cancelButtonToolTipText", I18NUtils.getString("FileChooser.cancelButtonToolTipText"));    
		UIManager.put("FileChooser.newFolderErrorText", I18NUtils.getString("FileChooser.newFolderErrorText"));
		UIManager.put("FileChooser.acceptAllFileFilterText", I18NUtils.getString("FileChooser.acceptAllFileFilterText"));
	}

}
