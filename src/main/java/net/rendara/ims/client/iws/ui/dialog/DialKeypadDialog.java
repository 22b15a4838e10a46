/*
 * Shows one shared dial keypad window that is reused across channel panels. getInstance creates
 * the dialog once. On each call it then rebinds the dialog to the given channel panel, rebuilds
 * the content pane around the keypad for that panel, moves it to the given point and shows it.
 */
package net.rendara.ims.client.iws.ui.dialog;

import java.awt.Point;

import javax.swing.JDialog;

import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.ui.pane.DialKeypad;

public class DialKeypadDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static DialKeypadDialog instance;
	private javax.swing.JPanel jContentPane = null;
	private ChannelPanel channelPanel;

	private DialKeypad dialKeypad = null;

	public DialKeypadDialog(ChannelPanel channelPanel) {
		// The owner window is reached through the channel panel's parent chain, so channelPanel
		// and every link in that chain must be non-null.
		super(channelPanel.getParentPanel().getMembersPanel().getIncFrame().getIncidentsFrame());
		this.channelPanel = channelPanel;
		initialize();
	}

	public static DialKeypadDialog getInstance(ChannelPanel channelPanel,
			Point point) {
		if (instance == null) {
			instance = new DialKeypadDialog(channelPanel);
		}
		// The panel must be set before the content pane is rebuilt, because getDialKeypad reads
		// this field.
		instance.setChannelPanel(channelPanel);
		instance.setContentPane(instance.getJContentPane());		
		instance.setLocation(point);
		instance.setVisible(true);
		return instance;
	}

	public ChannelPanel getChannelPanel() {
		return channelPanel;
	}

	public void setChannelPanel(ChannelPanel channelPanel) {
		this.channelPanel = channelPanel;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(265, 245);
		this.setResizable(false);
		this.setMaximumSize(new java.awt.Dimension(265,245));
		this.setContentPane(getJContentPane());
		this.setVisible(true);
	}

	/**
	 * This method initializes jContentPane and refreshes its keypad
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new java.awt.BorderLayout());
			jContentPane.setPreferredSize(new java.awt.Dimension(265,245));
			jContentPane.add(getDialKeypad(), java.awt.BorderLayout.CENTER);
		}
		// Clearing and re-adding on every call swaps in the keypad that DialKeypad returns for the
		// current channel panel.
		jContentPane.removeAll();
		jContentPane.add(getDialKeypad(), java.awt.BorderLayout.CENTER);
		return jContentPane;
	}

	
	/**
	 * Returns the shared dial keypad bound to the current channel panel
	 * 
	 * @return DialKeypad
	 */
	private DialKeypad getDialKeypad() {
		dialKeypad = DialKeypad.getInstance(channelPanel);
		return dialKeypad;
	}
    
}
