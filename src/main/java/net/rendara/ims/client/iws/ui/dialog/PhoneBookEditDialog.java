package net.rendara.ims.client.iws.ui.dialog;

import java.util.Vector;

import javax.swing.JDialog;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.ui.pane.PhoneBookEditPane;

/**
 * Modal dialog to add a phone book contact, or edit one, from the outgoing
 * PSTN dialog that owns it.
 */
public class PhoneBookEditDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private PhoneBookEditPane phoneBookEditPane = null;

	public PhoneBookEditDialog(JDialog owner)
	{
		super(owner, I18NUtils.getString("ui.dialog.phonebook.title.new"), true);
		phoneBookEditPane = new PhoneBookEditPane(this);
		initialize();
	}

	public PhoneBookEditDialog(JDialog owner, Vector<String> contactData)
	{
		super(owner, I18NUtils.getString("ui.dialog.phonebook.title.edit"), true);
		phoneBookEditPane = new PhoneBookEditPane(this, contactData);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setContentPane(phoneBookEditPane);
		this.setSize(phoneBookEditPane.getSize());
		this.setResizable(false);
		this.setLocationRelativeTo(getOwner());
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	}
}
