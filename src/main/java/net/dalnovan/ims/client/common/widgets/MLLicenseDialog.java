/*
 * A dialog that shows the license text in two modes, chosen by isFirstTime. In first-time mode it
 * shows an agree prompt with Accept and Decline, and declining or closing the window disposes the
 * dialog and exits the JVM. Otherwise it shows the jar version and an OK image button that only
 * disposes. The constructor builds everything through init, and initNShow decides whether the
 * dialog is shown at once. For a modal dialog, that setVisible call blocks the constructor until
 * the dialog is closed. main opens the modal first-time variant on the event thread.
 */
package net.dalnovan.ims.client.common.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MLLicenseDialog extends JDialog {
	private static Log log = LogFactory.getLog(MLLicenseDialog.class);

	private boolean isFirstTime = false;
	private boolean initNShow = false;
	/**
	 * Created in getLicTextArea and read later by scrollBackToTop, so the content pane must be
	 * built before the scroll is queued.
	 */
	private JScrollPane scrollPane; 

	public MLLicenseDialog(Frame owner, boolean modal, boolean isFirstTime) {
		this(owner, modal, isFirstTime, true);
	}

	public MLLicenseDialog(Frame owner, boolean modal, boolean isFirstTime, boolean initNShow) {
		super(owner, modal);
		this.isFirstTime = isFirstTime;
		this.initNShow = initNShow;
		init();
	}

	private void init() {
		this.setMinimumSize(new Dimension(720, 320));
		this.setPreferredSize(new Dimension(720, 450));
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
		// Closing disposes in both modes. The listener below adds the exit only in first-time
		// mode.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle(I18NUtils.getString("ui.dialog.licAgree.title"));

		this.addWindowListener (new WindowAdapter(){
			public void windowClosing (WindowEvent e){
				decline();
			}
		});
		// Queued on the event thread so that it runs after the text is laid out. The view then
		// opens at the start of the license.
		scrollBackToTop();
		// With modal and initNShow both true, this call does not return until the dialog is
		// disposed.
		this.setVisible(initNShow);		
	}
	
	public JComponent getJContentPane(){
		JPanel  mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(getLicTextArea(), BorderLayout.CENTER);
		mainPanel.add(getButtonPane(), BorderLayout.SOUTH);
	
		return mainPanel;
	}
	
	private JScrollPane getLicTextArea(){
		scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		// The license text is loaded fresh from file each time the dialog is built.
		String str = SysResourceManager.getInstance().loadLicenseTextFromFile();
		textArea.setText(str);
		textArea.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
		scrollPane.setViewportView(textArea);
		scrollPane.scrollRectToVisible(textArea.getBounds());
		scrollPane.setPreferredSize(new Dimension(720, 400));
		return scrollPane;
	}
	
	
	public JPanel getButtonPane(){
		JPanel panel = new JPanel();
		MyActionListener listener = new MyActionListener();
		// First-time mode needs an explicit agree or decline. The other mode only informs and
		// offers OK.
		if(isFirstTime){
			panel.setLayout(new BorderLayout());
			panel.setPreferredSize(new Dimension(720, 70));
			JLabel label = new JLabel(I18NUtils.getString("ui.dialog.licAgree.click2Agree.label"));
			JPanel northPane = new JPanel();
			northPane.setLayout(new BoxLayout(northPane, BoxLayout.X_AXIS));
			northPane.add(Box.createRigidArea(new Dimension(20, 0)));
			northPane.add(label);
			northPane.add(Box.createRigidArea(new Dimension(10, 0)));
			panel.add(northPane, BorderLayout.NORTH);
	
			JPanel  southPane = new JPanel();
			southPane.setLayout(new BoxLayout(southPane, BoxLayout.X_AXIS));
			// The buttons share one listener, which tells them apart by action command.
			JButton acceptButton = new JButton(I18NUtils.getString("ui.button.accept"));
			acceptButton.setActionCommand("Accept");
			acceptButton.addActionListener(listener);
			JButton cancelButton = new JButton(I18NUtils.getString("ui.button.decline"));
			cancelButton.setActionCommand("Decline");
			cancelButton.addActionListener(listener);
	
			southPane.add(Box.createHorizontalGlue());
			southPane.add(acceptButton);
			southPane.add(Box.createRigidArea(new Dimension(10, 30)));
			southPane.add(cancelButton);
			southPane.add(Box.createRigidArea(new Dimension(10, 30)));
			panel.add(southPane, BorderLayout.SOUTH);
	
			JPanel pad = new JPanel();
			pad.setPreferredSize(new Dimension(10, 0));
			panel.add(pad, BorderLayout.EAST);
	
			pad = new JPanel();
			pad.setPreferredSize(new Dimension(10, 0));
			panel.add(pad, BorderLayout.WEST);
		}
		else{
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.setPreferredSize(new Dimension(720, 40));
			JButton okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
			okButton.setText(I18NUtils.getString("ui.button.ok"));
			okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
			okButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
			okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			okButton.setActionCommand("OK");
			okButton.addActionListener(listener);
			// The version text is read from the jar and inserted into the translated label.
			String verStr = I18NUtils.getString("ui.dialog.licAgree.version.label", GuiUtils.getVersionInfoFromJar());
			JLabel label = new JLabel(verStr);
			// White text, which assumes a dark panel background from the look and feel.
			label.setForeground(Color.white);
			panel.add(Box.createRigidArea(new Dimension(10, 0)));
			panel.add(label);
			panel.add(Box.createHorizontalGlue());
			panel.add(okButton);
			panel.add(Box.createRigidArea(new Dimension(10, 0)));
		}
		
		return panel;	
	}
	
	private void scrollBackToTop(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Zero is the top of the scroll bar's range.
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});
	}
	
	/**
	 * Use this to launch and make the dialog display a modal between calls.
	 */
	private static void launchAndWait() {
		try {
			// invokeAndWait throws if it is called from the event thread. Because the modal dialog
			// blocks inside the runnable, this method returns only after the user closes the
			// dialog.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {					
					// The dialog is not kept in a variable, because it shows itself in the
					// constructor.
					new MLLicenseDialog(null, true, true);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void dispose() {
		super.dispose();
	}
	
	private void decline(){
		// Outside first-time mode nothing happens here, and the window's DISPOSE_ON_CLOSE setting
		// closes it instead.
		if(this.isFirstTime){
			log.info("Dalnovan License agreement declined");
			dispose();
			// Exits the whole application, because the license has to be accepted before the
			// program can go on.
			System.exit(0);
		}
	}
	
	private class MyActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// "Decline" goes through decline so that the button and window closing behave the same
			// way.
			if(e.getActionCommand().equals("Decline")){
				decline();
			}
			else if(e.getActionCommand().equals("Accept")){
				log.info("Dalnovan License agreement accepted");
				dispose();
			}
			else if(e.getActionCommand().equals("OK")){
				log.debug("OK is clicked");
				dispose();
			}
		}
	}
	
	public static void main(String[] args){
		launchAndWait();
	}
}
