/*
 * Lets the user pick a video device from the list returned by QueryVideoDevices and store the
 * choice in the viddevice system property. Each construction queries the devices and builds the
 * label and combo box; showPane, also reached through run, opens a new frame holding a fresh pane
 * plus a Submit button. Because comboBox is static, every new pane replaces it, so Submit reads
 * the combo box of the most recently built pane.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.dalnovan.ims.client.videoresources.QueryVideoDevices;

public class videoDevicePane extends JPanel implements Runnable {

	private static JComboBox comboBox; // Needed by actionlistiner
	private static JTextField textField;

	/*
	 * Constructor
	 */

	public videoDevicePane() {
		super(new BorderLayout());
		initialize();
	}

	public void run() {
		showPane();

	}

	private void initialize() {

		QueryVideoDevices test = new QueryVideoDevices();

		JLabel label;

		/*
		 * Use an appropriate Layout.
		 */
		JPanel labelPanel = new JPanel(new GridLayout(2, 1));
		add(labelPanel, BorderLayout.WEST);
		JPanel fieldPanel = new JPanel(new GridLayout(2, 1));
		add(fieldPanel, BorderLayout.CENTER);

		/*
		 * Create a combo box listing the available video devices.
		 */
		label = new JLabel("Video Device:  ");

		String[] options = { "Option1", "Option2", "Option3", "Option4" };
		comboBox = new JComboBox(test.querydevies().toArray());

		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		labelPanel.add(label);
		fieldPanel.add(comboBox);

	}

	/**
	 * Returns the new pane placed in the frame, not the pane this method is called on.
	 */
	public videoDevicePane showPane() {

		final videoDevicePane form = new videoDevicePane();
		JButton submit = new JButton("Submit Form");
		submit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the chosen item's toString into a JVM-wide property, so code reading
				// viddevice afterwards sees the latest submission.
				System.setProperty("viddevice", comboBox
						.getSelectedItem().toString());
			}
		});

		JFrame f = new JFrame("Video Devices");
		f.getContentPane().add(form, BorderLayout.NORTH);
		JPanel p = new JPanel();
		p.add(submit);
		f.getContentPane().add(p, BorderLayout.SOUTH);
		f.pack();
		f.setVisible(true);
		return form;

	}

}
