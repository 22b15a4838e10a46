package net.rendara.ims.client.iws.ui.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.ui.pane.OutgoingPSTNPane;

/**
 * Dialog to call a phone number, typed or taken from the phone book, into an
 * incident: holds the <code>OutgoingPSTNPane</code>.
 */
public class OutgoingPSTNDialig extends JDialog
{
	private static final long serialVersionUID = 1L;

	private OutgoingPSTNPane outgoingPSTNPane = null;

	public OutgoingPSTNDialig(JFrame frameParent)
	{
		super(frameParent, I18NUtils.getString("ui.dialog.pstnPanel.title"), false);
		this.setContentPane(getOutgoingPSTNPane());
		this.pack();
		this.setMinimumSize(getOutgoingPSTNPane().getMinimumSize());
		this.setLocationRelativeTo(frameParent);
		getRootPane().setDefaultButton(getOutgoingPSTNPane().getOkButton());
		// closing the window keeps phone book changes, as Cancel does
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				getOutgoingPSTNPane().savePhoneBook();
			}
		});
	}

	public OutgoingPSTNPane getOutgoingPSTNPane()
	{
		if (outgoingPSTNPane == null)
		{
			outgoingPSTNPane = new OutgoingPSTNPane(this);
		}
		return outgoingPSTNPane;
	}
}
