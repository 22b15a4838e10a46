/*
 * Shows the latest missed invitation: sender, incident name and time, next to a warning icon. It
 * also holds a checkbox that stores the "disableMissedInviation" application property, an OK
 * button that disposes the owning dialog, and a history area that can be collapsed. Each
 * addMissedInvite call first copies the invitation currently on screen to the top of the history
 * text, then shows the new one, raises the count and enables the view-all link. The link toggles
 * the history area. Showing it adds the history panel's 220 pixel height to both the button
 * panel's preferred height and the dialog's size; hiding it takes the same height away.
 */
package net.dalnovan.ims.client.common.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.swingx.JXHyperlink;

class MissedInvitationPanel extends JPanel {

	private static Log logger = LogFactory.getLog(MissedInvitationPanel.class);
	
	/**
	 * True while the history is hidden, meaning the next link click will show it; the click
	 * handler flips it after each resize.
	 */
	private boolean isExpanded = true;
	
	private JXHyperlink viewAllLabel;
    private JLabel missedCountLabel;
    private JLabel headMsgLabel;
    private JLabel timeValueLabel;
    private JLabel incidentValueLabel;
    private JLabel fromValueLabel;
    
    private JPanel historyPanel;
    private JPanel buttonPanel;
    /**
     * The dialog that is resized and disposed; the constructor reads its size, so it must be
     * non-null and already sized.
     */
    private JDialog parentFrame;
    private JTextPane historyTextPane;
    
    /**
     * Counts only invitations added through addMissedInvite; the one passed to the constructor is
     * not counted.
     */
    private int count = 0;
    
    /**
     * Fills in fixed sample values so the panel can be built without real data.
     */
    protected MissedInvitationPanel(JDialog parent) {
    	this(parent, "School Intruder", "SampleSite: Unit7");
    }
    
	public MissedInvitationPanel(JDialog parent, String incident, String sourceEP) {
		
		parentFrame = parent;
		setPreferredSize(new Dimension(450, 435));
		setLayout(new BorderLayout(0, 0));
		setBackground(UIConstants.DIALOG_BG_COLOR);
		
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// The 300 pixel height includes the 220 pixel history panel; it is reduced to 80 below
		// while the history is hidden.
		buttonPanel.setPreferredSize(new Dimension(10, 300));
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel northButtonPanel = new JPanel();
		northButtonPanel.setPreferredSize(new Dimension(10, 15));;
		northButtonPanel.setOpaque(false);
		FlowLayout flowLayout_1 = (FlowLayout) northButtonPanel.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		flowLayout_1.setVgap(0);
		buttonPanel.add(northButtonPanel, BorderLayout.CENTER);
		
		JCheckBox chckbxDontNotifiyMe = new JCheckBox(I18NUtils.getString("ui.dialog.missedInvite.chkbox"));
		chckbxDontNotifiyMe.setFocusable(false);
		chckbxDontNotifiyMe.setForeground(UIConstants.DIALOG_FG_COLOR);
		chckbxDontNotifiyMe.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
		chckbxDontNotifiyMe.setOpaque(false);
		northButtonPanel.add(chckbxDontNotifiyMe);
		
		IWSProperties iwsProperties = IWSProperties.getInstance();
		// Reads the stored setting with "false" as the default. Boolean.valueOf checks the box
		// only for "true", ignoring case; any other stored text leaves it unchecked.
		String value = iwsProperties.getAppPPropertyWithDefault("disableMissedInviation", "false");
		chckbxDontNotifiyMe.setSelected(Boolean.valueOf(value));
		
		// Writes the property on every toggle, so the setting is saved without pressing OK.
		chckbxDontNotifiyMe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				IWSProperties iwsProperties = IWSProperties.getInstance();
				JCheckBox chkbox = (JCheckBox) e.getSource();
 		
				if (chkbox.isSelected()) {
					iwsProperties.setAppProperty("disableMissedInviation", "true");
				} else {
					iwsProperties.setAppProperty("disableMissedInviation", "false");
				}
			}
		});
		
		JPanel southButtonPanel = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) southButtonPanel.getLayout();
		flowLayout_2.setVgap(0);
		flowLayout_2.setHgap(0);
		southButtonPanel.setPreferredSize(new Dimension(10, 45));;
		southButtonPanel.setOpaque(false);
		buttonPanel.add(southButtonPanel, BorderLayout.SOUTH);
		
		JButton okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
		okButton.setText(I18NUtils.getString("ui.button.ok"));
		okButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
		okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
		okButton.setAlignmentY(0.5f);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// For a MissedInvitationDialog this also clears the frame's reference to it,
				// through its dispose override.
				parentFrame.dispose();
			}
		});
		
		southButtonPanel.add(okButton);
		
		historyPanel = new JPanel();
		buttonPanel.add(historyPanel, BorderLayout.NORTH);
		historyPanel.setOpaque(false);
		historyPanel.setPreferredSize(new Dimension(370, 220));
		historyPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(370, 200));
		historyPanel.add(scrollPane);
		
		// The history starts hidden, so the sizes are reduced to match: the button panel goes from
		// 300 to 80, and a 460 pixel dialog goes to 240.
		historyPanel.setVisible(false);
		
		Dimension d = buttonPanel.getPreferredSize();
		d.setSize(d.width, d.height - historyPanel.getPreferredSize().height);
		buttonPanel.setPreferredSize(d);
		
		// Relies on the owner's size being set before this panel is built; otherwise the
		// subtraction starts from a size that was never set.
		d = parentFrame.getSize();
		d.setSize(d.width, d.height - historyPanel.getPreferredSize().height);
		parentFrame.setSize(d);
		
		historyTextPane = new JTextPane(); 
		scrollPane.setViewportView(historyTextPane);
		
		JPanel panel1 = new JPanel();
		panel1.setOpaque(false);
		add(panel1, BorderLayout.CENTER);
		panel1.setLayout(new BorderLayout(0, 0));
		
		JPanel mainPanel = new JPanel();
		panel1.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.setOpaque(false);
		
		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);
		iconPanel.setPreferredSize(new Dimension(70, 10));
		mainPanel.add(iconPanel, BorderLayout.WEST);
		iconPanel.setLayout(new BorderLayout(0, 0));
		
		JLabel lblIcon = new JLabel();
		lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
		lblIcon.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		lblIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
		iconPanel.add(lblIcon, BorderLayout.CENTER);
		UIDefaults uiDefaults = UIManager.getDefaults();
		lblIcon.setIcon((Icon)uiDefaults.get("OptionPane.warningIcon"));
		
		JPanel messagePanel = new JPanel();
		messagePanel.setPreferredSize(new Dimension(10, 150));
		messagePanel.setOpaque(false);
		mainPanel.add(messagePanel, BorderLayout.CENTER);
		// Lays out a grid of two columns. Row 0 holds the heading across both columns, and rows 1
		// to 3 pair a caption in column 0 with a value in column 1. The trailing Double.MIN_VALUE
		// weights give the extra space to an empty last row and column.
		GridBagLayout gbl_messagePanel = new GridBagLayout();
		gbl_messagePanel.columnWidths = new int[]{0, 0, 0};
		gbl_messagePanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gbl_messagePanel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_messagePanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		messagePanel.setLayout(gbl_messagePanel);

    	headMsgLabel = new JLabel(I18NUtils.getString("ui.dialog.missedInvite.label.head"));
    	headMsgLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
    	headMsgLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
    	GridBagConstraints gbc_headMsgLabel = new GridBagConstraints();
    	gbc_headMsgLabel.anchor = GridBagConstraints.WEST;
    	gbc_headMsgLabel.gridwidth = 2;
    	gbc_headMsgLabel.insets = new Insets(10, 0, 5, 5);
    	gbc_headMsgLabel.gridx = 0;
    	gbc_headMsgLabel.gridy = 0;
		messagePanel.add(headMsgLabel, gbc_headMsgLabel);
		
		// The time shown is when the panel is built, not a time carried by the invitation.
		String date = GuiUtils.formateDateString(new Date());
		timeValueLabel = new JLabel(date);
		timeValueLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		timeValueLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
		GridBagConstraints gbc_timeValueLabel = new GridBagConstraints();
		gbc_timeValueLabel.anchor = GridBagConstraints.WEST;
		gbc_timeValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_timeValueLabel.gridx = 1;
		gbc_timeValueLabel.gridy = 3;
		messagePanel.add(timeValueLabel, gbc_timeValueLabel);
		
		incidentValueLabel = new JLabel(incident);
		incidentValueLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		incidentValueLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
		GridBagConstraints gbc_incidentValueLabel = new GridBagConstraints();
		gbc_incidentValueLabel.anchor = GridBagConstraints.WEST;
		gbc_incidentValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_incidentValueLabel.gridx = 1;
		gbc_incidentValueLabel.gridy = 2;
		messagePanel.add(incidentValueLabel, gbc_incidentValueLabel);
		
		JLabel fromLabel = new JLabel("From:");
		fromLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		fromLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
		GridBagConstraints gbc_fromLabel = new GridBagConstraints();
		gbc_fromLabel.anchor = GridBagConstraints.WEST;
		gbc_fromLabel.insets = new Insets(0, 0, 5, 5);
		gbc_fromLabel.gridx = 0;
		gbc_fromLabel.gridy = 1;
		messagePanel.add(fromLabel, gbc_fromLabel);
		
		JLabel incidentLabel = new JLabel(I18NUtils.getString("ui.dialog.newList.label.name"));
		incidentLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		incidentLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
		GridBagConstraints gbc_incidentLabel = new GridBagConstraints();
		gbc_incidentLabel.anchor = GridBagConstraints.WEST;
		gbc_incidentLabel.insets = new Insets(0, 0, 5, 5);
		gbc_incidentLabel.gridx = 0;
		gbc_incidentLabel.gridy = 2;
		messagePanel.add(incidentLabel, gbc_incidentLabel);
		
		JLabel timeLabel = new JLabel(I18NUtils.getString("ui.dialog.missedInvte.label.time"));
		timeLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		timeLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
		GridBagConstraints gbc_timeLabel = new GridBagConstraints();
		gbc_timeLabel.anchor = GridBagConstraints.WEST;
		gbc_timeLabel.insets = new Insets(0, 0, 5, 5);
		gbc_timeLabel.gridx = 0;
		gbc_timeLabel.gridy = 3;
		messagePanel.add(timeLabel, gbc_timeLabel);

    	// The sender is wrapped in html tags so the label renders it as HTML; addMissedInvite
    	// removes these two tags when it copies the text into the history.
    	StringBuilder strBuilder = new StringBuilder("<html>");
		strBuilder.append(sourceEP).append("</html>");
		fromValueLabel = new JLabel(strBuilder.toString());
		fromValueLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		fromValueLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
		GridBagConstraints gbc_fromValueLabel = new GridBagConstraints();
		gbc_fromValueLabel.anchor = GridBagConstraints.WEST;
		// Gives the value column the extra width, so values stay left-aligned beside their
		// captions.
		gbc_fromValueLabel.weightx = 1.0;
		gbc_fromValueLabel.insets = new Insets(0, 0, 5, 0);
		gbc_fromValueLabel.gridx = 1;
		gbc_fromValueLabel.gridy = 1;
		messagePanel.add(fromValueLabel, gbc_fromValueLabel);
		
		JPanel viewAllPanel = new JPanel();
		viewAllPanel.setOpaque(false);
		viewAllPanel.setLayout(new BoxLayout(viewAllPanel, BoxLayout.X_AXIS));
		mainPanel.add(viewAllPanel, BorderLayout.SOUTH);
		
		missedCountLabel = new JLabel();
		missedCountLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
		missedCountLabel.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
		// Glue on both sides of the count label centres it in the free space. The link sits to its
		// right, with a 15 pixel gap before the panel edge.
		viewAllPanel.add(Box.createHorizontalGlue());
		viewAllPanel.add(missedCountLabel);
		viewAllPanel.add(Box.createHorizontalGlue());
		
		viewAllLabel = new JXHyperlink();
		// Disabled and blank until the first addMissedInvite, since there is no history to show
		// before then.
		viewAllLabel.setEnabled(false);
		viewAllLabel.setFocusable(false);
		viewAllLabel.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
		viewAllPanel.add(viewAllLabel);
		viewAllPanel.add(Box.createHorizontalStrut(15));
		viewAllLabel.setClickedColor(UIConstants.HYPERLINK_FG_COLOR);
		viewAllLabel.setUnclickedColor(UIConstants.HYPERLINK_FG_COLOR);
		viewAllLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Grows the button panel by 220, from 80 to 300, and the dialog by 220, then shows
				// the history. The dialog is taller before the history becomes visible.
				if (isExpanded) {
					viewAllLabel.setText(I18NUtils.getString("ui.dialog.missedInvte.label.viewLess"));
					Dimension d = buttonPanel.getPreferredSize();
					d.setSize(d.width, d.height + historyPanel.getPreferredSize().height);
					buttonPanel.setPreferredSize(d);
					
					d = parentFrame.getSize();
					parentFrame.setSize(d.width, d.height + historyPanel.getPreferredSize().height);
					historyPanel.setVisible(true);
					
					isExpanded = false;
				} else {
					viewAllLabel.setText(I18NUtils.getString("ui.dialog.missedInvte.label.viewAll"));
					// Hides the history before both sizes shrink by 220, so it is never shown in a
					// space too small for it.
					historyPanel.setVisible(false);
					
					Dimension d = buttonPanel.getPreferredSize();
					d.setSize(d.width, d.height - historyPanel.getPreferredSize().height);
					buttonPanel.setPreferredSize(d);
					
					d = parentFrame.getSize();
					parentFrame.setSize(d.width, d.height - historyPanel.getPreferredSize().height);
					isExpanded = true;
				}
				
			}
		});
		
		JPanel eastPad = new JPanel();
		eastPad.setOpaque(false);
		eastPad.setPreferredSize(new Dimension(20,10));
		mainPanel.add(eastPad,BorderLayout.EAST);
	}
	
	/**
	 * Copies the invitation on screen into the history, then shows the new one. For example, a
	 * first call with incident "B" and a sender adds the initial invitation's From, Name and Time
	 * lines to the history. The labels then show "B", the new sender and the current time, count
	 * becomes 1, and the view-all link is enabled.
	 */
	public void addMissedInvite(String incident, String sourceEP) {
		StringBuilder strBuilder = new StringBuilder();
		
		String from = fromValueLabel.getText();
		// Removes only the html wrapper added when the label text was set; any other markup inside
		// sourceEP stays in the history text.
		from = from.replace("<html>", "");
		from = from.replace("</html>", "");
		strBuilder.append("From:\t").append(from);
		strBuilder.append("\n");
		strBuilder.append("Name:\t").append(incidentValueLabel.getText());
		strBuilder.append("\n");
		strBuilder.append("Time:\t").append(timeValueLabel.getText());
		strBuilder.append("\n\n");
	
		Document d = historyTextPane.getDocument();
        SimpleAttributeSet bodyAttribute = new SimpleAttributeSet();
        StyleConstants.setFontFamily(bodyAttribute, "arial");
        StyleConstants.setFontSize(bodyAttribute, 14);
        StyleConstants.setForeground(bodyAttribute, Color.black);
        try {
			// Inserting at offset 0 puts the newest entry at the top of the history.
			d.insertString(0, strBuilder.toString(), bodyAttribute);
		} catch (BadLocationException e) {
			// A failed insert is only logged; the labels and count below are still updated.
			logger.error("", e);
		}
		
		// The time shown is the moment this call runs.
		timeValueLabel.setText(GuiUtils.formateDateString(new Date()));
		strBuilder.setLength(0);
    	strBuilder.append("<html>").append(sourceEP).append("</html>");
		fromValueLabel.setText(strBuilder.toString());
		incidentValueLabel.setText(incident);
		count++;
		
		if (count > 0) {
			// Builds the count message from the localised text with the running count.
			String msg = I18NUtils.getString("ui.dialog.missedInvte.label.count", new Integer(count));
			missedCountLabel.setText(msg);
			viewAllLabel.setText(I18NUtils.getString("ui.dialog.missedInvte.label.viewAll"));
			viewAllLabel.setEnabled(true);
		}
		
	}	
}
