/*
 * Shows a panel listing open incidents as check boxes so the user can invite one endpoint into
 * several of them at once. The constructor builds every widget through initComponents, which fills
 * the list from the incident manager's frames and wires one shared check-box listener that keeps
 * selectedIndex in step with the ticked names. Pressing OK walks those names, resolves each
 * incident and the endpoint, and hands each pair to IncidentsFrame.inviteEndpoint before hiding
 * the parent dialog; Cancel only sets isCanceled and hides it. Callers read isCanceled after the
 * dialog closes, and resetData clears the flag and the selection.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLIncidentManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentManager;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.guirevamp.TalkGroupFrame;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel it allows a user the ability to drop down an endpoint onto a specific incident.
 */
@SuppressWarnings("serial")
public class mapIncidentInvitePane extends JPanel {

	private static Log logger = LogFactory.getLog(mapIncidentInvitePane.class);

	/**
	 * Initialize the map invite pane. 
	 * @param parent Parent of this panel.
	 * @param EndPoint Endpoint to drop down into an incident.
	 */
	public mapIncidentInvitePane(JDialog parent, String EndPoint) {
		// parent must be set before initComponents because the OK and Cancel listeners hide it;
		// incidentMgr and incListMgr are field initializers, so they are already set when the
		// constructor body starts.
		this.parent = parent;
		initComponents(EndPoint);
		isCanceled = false;
	}
	
	private void initComponents(String EndPoint) {
		// On a new pane selectedIndex is still null here, so this call only clears isCanceled.
		resetData();

		jPanel2 = new JPanel();

		IncidentCheckBoxPane = new JPanel();
		IncidentScrollPane = new JScrollPane();
		incNamePane = new JPanel();
		buttonPane = new JPanel();
		buttonPane.setPreferredSize(new Dimension(10, 40));
		okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
		okButton.setText(I18NUtils.getString("ui.button.ok"));
		okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
		cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
		cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
		cancelButton.setForeground(UIConstants.BUTTON_FG_COLOR);

		setBackground(UIConstants.DIALOG_BG_COLOR);
		setBorder(BorderFactory.createEtchedBorder());
		setMinimumSize(new Dimension(200, 250));
		setName("filterBuilderPane");
		setPreferredSize(new java.awt.Dimension(200, 300));
		setLayout(new java.awt.BorderLayout(0, 5));
		jPanel2.setOpaque(false);
		jPanel2.setLayout(new java.awt.BorderLayout(0, 5));
		jPanel2.add(javax.swing.Box.createVerticalStrut(10), java.awt.BorderLayout.SOUTH);

		JPanel pad1 = new JPanel();
		pad1.setPreferredSize(new java.awt.Dimension(25, 15));
		pad1.setOpaque(false);
		JPanel pad2 = new JPanel();
		pad2.setPreferredSize(new java.awt.Dimension(25, 15));
		pad2.setOpaque(false);

		IncidentCheckBoxPane.setOpaque(false);
		IncidentCheckBoxPane.setLayout(new java.awt.BorderLayout(0, 5));

		IncidentScrollPane.setBackground(new java.awt.Color(255, 255, 255));
		IncidentScrollPane.setOpaque(false);
		IncidentScrollPane.setRequestFocusEnabled(false);
		IncidentScrollPane.setBorder(new javax.swing.border.EmptyBorder(10, 0,
				10, 0));

		incNamePane.setBackground(UIConstants.DIALOG_FG_COLOR);
		incNamePane.setLayout(new javax.swing.BoxLayout(incNamePane,
				javax.swing.BoxLayout.Y_AXIS));

		// One listener instance serves every incident check box and tells them apart by getName,
		// which holds the plain incident name rather than the HTML label text.
		checkBoxActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox checkBox = (JCheckBox) e.getSource();
				// The list is created on the first click, so a null list means no box was ever
				// toggled, which the OK handler treats as nothing selected.
				if (selectedIndex == null) {
					selectedIndex = new ArrayList<String>();
				}

				if (checkBox.isSelected()) {
					selectedIndex.add(checkBox.getName());
					logger.info("Selected: " + checkBox.getName());
					
					checkBox.setFont(UIConstants.SELECTED_INCIDENT_DIALOG_FONT);
											
				} else {
					// remove(Object) drops the first matching name, so ticking A, then B, then
					// unticking A leaves [B].
					selectedIndex.remove(checkBox.getName());
					logger.info("Unselected: " + checkBox.getName());
					
					checkBox.setFont(UIConstants.UNSELECTED_INCIDENT_DIALOG_FONT);

				}

			}
		};
		
		// Check boxes go into incNamePane, which then becomes the scroll pane's view so a long
		// incident list scrolls.
		buildServiceTypeCheckBox(incNamePane);

		IncidentScrollPane.setViewportView(incNamePane);

		JPanel boxPanel = new JPanel();
		boxPanel.setOpaque(false);
		boxPanel.setLayout(new javax.swing.BoxLayout(boxPanel,
				javax.swing.BoxLayout.X_AXIS));
		// The scroll pane sits between two 25-pixel struts, insetting the list from both sides of
		// the panel.
		boxPanel.add(Box.createHorizontalStrut(25));

		boxPanel.add(IncidentScrollPane);
		boxPanel.add(Box.createHorizontalStrut(25));
		IncidentCheckBoxPane.add(boxPanel, java.awt.BorderLayout.CENTER);
		add(IncidentCheckBoxPane, java.awt.BorderLayout.CENTER);


		buttonPane.setOpaque(false);
		buttonPane.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.CENTER, 20, 0));

		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// A list that exists but is empty, after boxes were ticked and then unticked,
				// skips this branch and the loop below invites nothing.
				if (selectedIndex == null) { // Nothing selected, return
					
					parent.setVisible(false);
					return;
					
				}else{ // We have something
					
					for(String IncName : selectedIndex){
						
						// The check-box name is the incident name, so it serves directly as the
						// lookup key in the incident list manager.
						IncidentMLNode incident = (IncidentMLNode)incListMgr.getNodeByName(IncName);
						MLNode ep = null;
						// The endpoint id is built by prefixing the given name, so EndPoint "E7"
						// is first tried as "IWS/E7"; this lookup is repeated for each selected
						// incident.
						ep = AppContext.instance().getEpListMgr().getNodeById("IWS/"+EndPoint, EndpointListTypeEnum.IWS);
						
						// Fall back to a resource channel when no IWS endpoint matches
						if (ep == null) {
							ep = AppContext.instance().getEpListMgr().getNodeById("CHAN/"+EndPoint, EndpointListTypeEnum.RESOURCE);
							
						}
						
						logger.info("Attempting to invite from map: " + ep + " to " + IncName);						
						IncidentsFrame.getInstance().inviteEndpoint(incident, ep);
						
						
					}


					
					
				}
				// The dialog is hidden without touching isCanceled, which is how callers tell OK
				// apart from Cancel.
				parent.setVisible(false);
			}

		});

		buttonPane.add(okButton);

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isCanceled = true;
				parent.setVisible(false);
			}
		});
		buttonPane.add(cancelButton);

		add(buttonPane, java.awt.BorderLayout.PAGE_END);

	}
	
	public JButton getOkButton() {
		return okButton;
	}
	
	/**
	 * Builds one check box per incident frame, skipping talk-group frames; the parameter parent
	 * here is the target panel and shadows the dialog field. The no-incidents message depends on
	 * the raw frame count, so a manager holding only talk-group frames shows neither the message
	 * nor any box. Each label wraps the name in a one-cell HTML table with leading spaces, while
	 * setName keeps the plain name for the listener.
	 */
	private void buildServiceTypeCheckBox(JPanel parent) {
		
		
		if (incidentMgr.getIncidentFrames().size() == 0){
			JTextPane header = new JTextPane();
			header.setText(I18NUtils.getString("ui.dialog.mapInvitePane.noIncidents"));
			header.setFont(UIConstants.SELECTED_INCIDENT_DIALOG_FONT);
			parent.add(header);
		}
			
		
		for(IncidentFrame incident : incidentMgr.getIncidentFrames()) {
			if (incident instanceof TalkGroupFrame) continue;
			StringBuilder builder = new StringBuilder(
					"<html><table cellpadding=0><tr><td>");
			builder.append("     " + incident.getIncidentName() + "</td></tr></table></html>");
			JCheckBox checkBox = new JCheckBox(builder.toString());
			checkBox.setOpaque(false);
			checkBox.setName(incident.getIncidentName());
			checkBox.addActionListener(checkBoxActionListener);
			checkBox.setFont(UIConstants.UNSELECTED_INCIDENT_DIALOG_FONT);
			parent.add(checkBox);
			
			

		}
		
	}


	public boolean isCanceled() {
		return this.isCanceled;
	}

	/**
	 * Clears the cancel flag and empties the selection list if one has been created.
	 */
	public void resetData() {

		isCanceled = false;

		if (selectedIndex != null) {
			selectedIndex.clear();
		}

	}
	
	/**
	 * Names of the ticked incidents in the order they were ticked; null until the first check-box
	 * click.
	 */
	private List<String> selectedIndex;

	private ActionListener checkBoxActionListener;

	private JDialog parent;

	/**
	 * True only after Cancel was pressed; OK leaves it false.
	 */
	private boolean isCanceled;

	private JPanel buttonPane;

	private JButton cancelButton;

	private JPanel incNamePane;

	private JPanel jPanel2;

	private JButton okButton;

	private JPanel IncidentCheckBoxPane;

	private JScrollPane IncidentScrollPane;
	
	/**
	 * Both managers are captured once when the pane is created, and the check-box list is built
	 * from incidentMgr at that moment.
	 */
	IncidentManager incidentMgr = IncidentsFrame.getInstance().getIncidentMgr();
	MLIncidentManager incListMgr = AppContext.instance().getIncidentListMgr();


}
