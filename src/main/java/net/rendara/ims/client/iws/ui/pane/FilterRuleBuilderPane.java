/*
 * Builds the panel shown inside a filter dialog, where the user can enable a filter on agency
 * names typed as free text, a filter on service types picked from a checkbox list built from an
 * icon index file, or both. Callers can pre-fill it through setAgencyNameFilter and
 * setSelectedServiceIndex, and can read isCanceled, getAgencyNameFilter and
 * getSelectedServiceIndex once the dialog is hidden. OK validates the input and Cancel sets the
 * cancel flag; both only hide the parent dialog, so one pane can be reused after resetData.
 * Selected service checkboxes are tracked by name in selectedIndex, which one shared checkbox
 * listener keeps in step with clicks.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterRuleBuilderPane extends JPanel {

		private static Log logger = LogFactory.getLog(FilterRuleBuilderPane.class);
		private static final boolean AGENCY_NAME_DEFAULT_STATE = true;
		private static final boolean SERVICE_ICON_DEFAULT_STATE = false;

		// the file containing a list of IWS icon index number followed by name
		private static final String IWS_ICON_INDEX_FILE = "iws-icons.idx";
		
		/**
		 * Lines read from the icon index file, loaded once and shared by every instance; each line
		 * is an index number followed by a label, as in "000 Others/Unknown".
		 */
		private static List<String> iconList = null;

		/**
		 * Names of the selected service checkboxes, which are formatted index strings. It stays
		 * null until a checkbox is clicked or a list is passed in. A passed-in list is used as is,
		 * so later clicks and resetData change the caller's list.
		 */
		private List<String> selectedIndex;
		/**
		 * One listener shared by all service checkboxes; it must be assigned before
		 * buildServiceTypeCheckBox runs, because each checkbox registers it.
		 */
		private ActionListener checkBoxActionListener;
		
		// dialog's parent, we need this to actually close the dialog
		private JDialog parent;
		/**
		 * Set only by Cancel and cleared by the constructor and resetData; OK leaves it false.
		 */
		private boolean isCanceled;
	    private javax.swing.JPanel agencyNamesPane;
	    private javax.swing.JTextArea angecyNameTextBox;
	    private javax.swing.JPanel buttonPane;
	    private javax.swing.JButton cancelButton;
	    private javax.swing.JCheckBox enableAgencyNameCheckBox;
	    private javax.swing.JCheckBox enableServiceTypeCheckBox;
	    private javax.swing.JLabel exampleLabels;
	    private javax.swing.JPanel serviceTypePane;
	    private javax.swing.JPanel jPanel2;
	    private javax.swing.JSeparator jSeparator;
	    private javax.swing.JButton okButton;
	    private javax.swing.JPanel serviceCheckBoxPane;
	    private javax.swing.JScrollPane serviceTypesScrollPane;
	    private javax.swing.JScrollPane textBoxScrollPane;

		/**
		 * The defaults are applied after initComponents because they set the checkboxes it
		 * creates: the agency-name filter is on, and the service-type filter is off with its
		 * checkboxes greyed out.
		 */
		public FilterRuleBuilderPane(JDialog parent) {
			this.parent = parent;
			initComponents();
			isCanceled = false;
			setEnableAgnecyFilter(AGENCY_NAME_DEFAULT_STATE);
			setEnableServiceTypeFilter(SERVICE_ICON_DEFAULT_STATE);
		}

	    /**
	     * Lays out three bands in a BorderLayout: the agency-name section at the top, the
	     * scrollable service-type list in the centre and the OK/Cancel buttons at the bottom.
	     */
	    private void initComponents() {
	        agencyNamesPane = new javax.swing.JPanel();
	        enableAgencyNameCheckBox = new javax.swing.JCheckBox();
	        jPanel2 = new javax.swing.JPanel();
	        exampleLabels = new javax.swing.JLabel();
	        textBoxScrollPane = new javax.swing.JScrollPane();
	        angecyNameTextBox = new javax.swing.JTextArea();
	        jSeparator = new javax.swing.JSeparator();
	        serviceCheckBoxPane = new javax.swing.JPanel();
	        enableServiceTypeCheckBox = new javax.swing.JCheckBox();
	        serviceTypesScrollPane = new javax.swing.JScrollPane();
	        serviceTypePane = new javax.swing.JPanel();
	        buttonPane = new javax.swing.JPanel();
	        // Only the 40-pixel height matters, since BorderLayout stretches the bottom band to
	        // full width.
	        buttonPane.setPreferredSize(new Dimension(10,40));
	        okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
	        okButton.setText(I18NUtils.getString("ui.button.ok"));
	        okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
	        cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
	        cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
	        cancelButton.setForeground(UIConstants.BUTTON_FG_COLOR);

	        setBackground(UIConstants.DIALOG_BG_COLOR);
	        setBorder(BorderFactory.createEtchedBorder());
	        setMinimumSize(new java.awt.Dimension(300, 500));
	        setName("filterBuilderPane"); // NOI18N
	        setPreferredSize(new java.awt.Dimension(400, 550));
	        setLayout(new java.awt.BorderLayout(0, 5));

	        agencyNamesPane.setBackground(new java.awt.Color(132, 132, 132));
	        agencyNamesPane.setOpaque(false);
	        agencyNamesPane.setLayout(new java.awt.BorderLayout(0, 0));

	        enableAgencyNameCheckBox.setBackground(null);
	        enableAgencyNameCheckBox.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
	        enableAgencyNameCheckBox.setForeground(new java.awt.Color(255, 255, 255));
	        enableAgencyNameCheckBox.setText(I18NUtils.getString("ui.dialog.filterPane.label.agencyName")); // NOI18N
	        enableAgencyNameCheckBox.setAlignmentX(0.0F);
	        enableAgencyNameCheckBox.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	                enableAgencyNameCheckBoxActionPerformed(evt);
	            }
	        });
	        agencyNamesPane.add(enableAgencyNameCheckBox, java.awt.BorderLayout.NORTH);

	        jPanel2.setOpaque(false);
	        jPanel2.setLayout(new java.awt.BorderLayout(0, 5));

	        exampleLabels.setForeground(new java.awt.Color(255, 255, 255));
	        exampleLabels.setText(I18NUtils.getString("ui.dialog.filterPane.label.example")); // NOI18N
	        exampleLabels.setAlignmentX(10.0F);
	        exampleLabels.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
	        jPanel2.add(exampleLabels, java.awt.BorderLayout.NORTH);

	        textBoxScrollPane.setPreferredSize(new java.awt.Dimension(166, 60));

	        angecyNameTextBox.setBackground(UIConstants.DIALOG_FG_COLOR);
	        angecyNameTextBox.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
	        angecyNameTextBox.setColumns(20);
	        angecyNameTextBox.setLineWrap(true);
	        angecyNameTextBox.setRows(2);
	        textBoxScrollPane.setViewportView(angecyNameTextBox);

	        jPanel2.add(textBoxScrollPane, java.awt.BorderLayout.CENTER);
	        // The strut keeps a 10-pixel gap between the text area and the separator below it.
	        jPanel2.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
	        

	        agencyNamesPane.add(jPanel2, java.awt.BorderLayout.CENTER);
	        
	        // Empty 25-pixel side pads indent the example label and text area, matching the
	        // 25-pixel struts around the service list further down.
	        JPanel pad1 = new JPanel();
	        pad1.setPreferredSize(new Dimension(25,15));
	        pad1.setOpaque(false);
	        agencyNamesPane.add(pad1, BorderLayout.WEST);

	        JPanel pad2 = new JPanel();
	        pad2.setPreferredSize(new Dimension(25,15));
	        pad2.setOpaque(false);
	        agencyNamesPane.add(pad2, BorderLayout.EAST);

	        jSeparator.setBorder(BorderFactory.createEtchedBorder());
	        jSeparator.setBackground(null);
	        agencyNamesPane.add(jSeparator, java.awt.BorderLayout.SOUTH);

	        add(agencyNamesPane, java.awt.BorderLayout.NORTH);

	        serviceCheckBoxPane.setOpaque(false);
	        serviceCheckBoxPane.setLayout(new java.awt.BorderLayout(0, 5));

	        enableServiceTypeCheckBox.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
	        enableServiceTypeCheckBox.setForeground(new java.awt.Color(255, 255, 255));
	        enableServiceTypeCheckBox.setText(I18NUtils.getString("ui.dialog.filterPane.label.serviceType")); // NOI18N
	        enableServiceTypeCheckBox.setAlignmentX(0.0F);
	        enableServiceTypeCheckBox.setOpaque(false);
	        enableServiceTypeCheckBox.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	                enableServiceTypeCheckBoxkActionPerformed(evt);
	            }
	        });
	        serviceCheckBoxPane.add(enableServiceTypeCheckBox, java.awt.BorderLayout.NORTH);

	        serviceTypesScrollPane.setBackground(new java.awt.Color(255, 255, 255));
	        serviceTypesScrollPane.setOpaque(false);
	        serviceTypesScrollPane.setRequestFocusEnabled(false);
	        
	        serviceTypePane.setBackground(UIConstants.DIALOG_FG_COLOR);
	        serviceTypePane.setLayout(new BoxLayout(serviceTypePane, BoxLayout.Y_AXIS));
	        // Creates selectedIndex on first use and adds or removes the clicked box's name. A
	        // selected box gets the regular small font and a cleared one the thin font; the same
	        // pairing is used everywhere below.
	        checkBoxActionListener = new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	JCheckBox checkBox = (JCheckBox)e.getSource();
	            	
	            	if (selectedIndex == null) {
	            		selectedIndex = new ArrayList<String>();
	            	}
	            	
	            	if (checkBox.isSelected()) {
	            		selectedIndex.add(checkBox.getName());
	            		if (logger.isDebugEnabled())
	            			logger.debug("Selected: " + checkBox.getName());
	            		checkBox.setFont(UIConstants.DIALOG_FONT_SMALL);
	            	} else {
	            		// remove drops only the first matching name, so a name present twice in a
	            		// passed-in list stays listed once.
	            		selectedIndex.remove(checkBox.getName());
	            		if (logger.isDebugEnabled())
	            			logger.debug("Unselected: " + checkBox.getName());
	            		checkBox.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);	      
	            	}
	            }
	        };
            buildServiceTypeCheckBox(serviceTypePane);
            serviceTypesScrollPane.setViewportView(serviceTypePane);
            
	        JPanel boxPanel = new JPanel();
	        boxPanel.setOpaque(false);
	        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
	        boxPanel.add(Box.createHorizontalStrut(25));
	        boxPanel.add(serviceTypesScrollPane);
	        boxPanel.add(Box.createHorizontalStrut(25));

	        serviceCheckBoxPane.add(boxPanel, java.awt.BorderLayout.CENTER);

	        add(serviceCheckBoxPane, java.awt.BorderLayout.CENTER);

	        buttonPane.setOpaque(false);
	        buttonPane.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 20, 0));

	        // Checks run in order and stop at the first failure, which shows a warning and keeps
	        // the dialog open. At least one filter must be enabled, an enabled agency filter needs
	        // non-blank text, and an enabled service filter needs at least one selected type.
	        okButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
					if (!isAgencyNameEnable() && !isServiceTypeEnable()) {
						IDialog d = new MessageMLDialog(parent, "", 
								I18NUtils.getString("ui.dialog.filterPane.label.oneType"), 
								AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
						d.showDialog();
						d.disposeDialog();
						
						return;
					} else {
						String agencyNameText = angecyNameTextBox.getText();
						if (isAgencyNameEnable() && StringUtils.isBlank(agencyNameText)) {
							IDialog d = new MessageMLDialog(parent, "", 
									I18NUtils.getString("ui.dialog.filterPane.label.noBlank.agency"), 
									AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
							d.showDialog();
							d.disposeDialog();
							return;
						}
						
						
						if (isServiceTypeEnable() && 
								(getSelectedServiceIndex() == null || getSelectedServiceIndex().size() == 0)) {
							IDialog d = new MessageMLDialog(parent, "", 
									I18NUtils.getString("ui.dialog.filterPane.label.oneService"), 
									AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
							d.showDialog();
							d.disposeDialog();
							return;
						}
					}
					
	            	// Hiding rather than disposing keeps the dialog and this pane's state for the
	            	// caller to read and reuse.
	            	parent.setVisible(false);
	            }
	        });
	        buttonPane.add(okButton);

	        cancelButton.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	            	// Cancel skips all validation and only records the choice before hiding.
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
	     * Adds one checkbox per icon-list entry to the given panel. Each checkbox is labelled with
	     * HTML that shows the icon image beside its text, and is named with the formatted index so
	     * that selections can be matched by name.
	     */
	    private void buildServiceTypeCheckBox(JPanel parent) {
	    	if (iconList == null) {
		    	iconList = GuiUtils.parseIconIndexFile(IWS_ICON_INDEX_FILE);
		    	// Appended only on the first load, so the extra entry appears once however many
		    	// panes are built.
		    	iconList.add("000 Others/Unknown"); // we have this as the extra icon not from index file
	    	}
	    	for (String string : iconList) {
	    		
	    		// Each entry must start with an integer; the rest of the line, leading space
	    		// included, becomes the label. So "000 Others/Unknown" gives index 0 and label "
	    		// Others/Unknown".
	    		Scanner scanner = new Scanner(string);
		    	int index = scanner.nextInt();
		    	String indexStr = GuiUtils.iconNameFormater(index);
		    	String label = scanner.nextLine();
		    	URL imagePath = GuiUtils.getImageFromEndpointImagesDir("iws" + indexStr + ".png");
		    	
		    	
		    	StringBuilder builder = new StringBuilder("<html><table cellpadding=0><tr><td><img src=\"");
				builder.append(imagePath.toString()).append("\"/>");
				builder.append("</td>");
				builder.append("<td width=").append(3).append(">").append("<td>").append(label).append("</td>");
				builder.append("</tr></table></html>");
		    	
				JCheckBox checkBox = new JCheckBox(builder.toString());
		    	checkBox.setName(indexStr);
	    		checkBox.setOpaque(false);
	    		checkBox.addActionListener(checkBoxActionListener);
	    		// Called only from initComponents, where selectedIndex is still null, so every box
	    		// starts cleared.
	    		checkBox.setSelected(isIndexSelected(indexStr));
	    		checkBox.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
	    		parent.add(checkBox);
	    	}
	    }
	    
	    public boolean isCanceled() {
	    	return isCanceled;
	    }
	    
	    /**
	     * Stores the list as is. Only when the list is non-empty does it turn the service filter
	     * on and set every checkbox, and its font, to match. A null or empty list changes no
	     * checkbox, so boxes keep their earlier state.
	     */
	    public void setSelectedServiceIndex(List<String> list) {
	    	selectedIndex = list;
			if (selectedIndex != null && !selectedIndex.isEmpty()) {
				setEnableServiceTypeFilter(true);
				for (int i = 0; i < serviceTypePane.getComponentCount(); i++) {
	               if (serviceTypePane.getComponent(i) instanceof JCheckBox) {
	            	   JCheckBox checkBox = (JCheckBox)serviceTypePane.getComponent(i);
	            	   if (isIndexSelected(checkBox.getName())) {
	            		   checkBox.setSelected(true);
	            		   checkBox.setFont(UIConstants.DIALOG_FONT_SMALL);
	            	   }
	            	   else {
	            		   checkBox.setSelected(false);
	            		   checkBox.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
	            	   }
	               }
	            }
				
			}
	    }
	    
	    /**
	     * Returns the live list the listener edits, or null if nothing was ever selected or set.
	     */
	    public List<String> getSelectedServiceIndex() {
	    	return selectedIndex;
	    }
	    
	    /**
	     * Passes the text through GuiUtils.escapeAllMetaChars, splits it on commas and on single
	     * spaces or tabs, and drops blank pieces. Each remaining token becomes a case-insensitive
	     * Unicode pattern matching any text that contains it. For "Fire, Police" the pieces are
	     * "Fire", an empty one between the comma and the space, and "Police", which give
	     * "(?iu).*Fire.*" and "(?iu).*Police.*".
	     */
	    public List<String> getAgencyNameFilter() {
	    	String filters = GuiUtils.escapeAllMetaChars(angecyNameTextBox.getText());
	    	List<String> agencyNames = new ArrayList<String>();
	    	
	    	if (StringUtils.isNotEmpty(filters)) {
	        	Scanner scanner = new Scanner(filters).useDelimiter(",|[ \t]");
	        	while(scanner.hasNext()) {
	        		String str = scanner.next().trim();
	        		if (StringUtils.isNotBlank(str))
	        			agencyNames.add("(?iu).*" + str + ".*");
	        	}
	    	}
	    	
	    	return agencyNames;
	    }	
	    
	    /**
	     * Reverses getAgencyNameFilter for display. It strips the trailing ".*" and the leading
	     * prefix, joins the entries with ", " and unescapes the result, so "(?iu).*Fire.*" shows
	     * as "Fire, ". The trailing separator parses back to a blank piece, which is dropped. An
	     * empty list leaves the text area unchanged.
	     */
	    public void setAgencyNameFilter(List<String> list) {
	    	if (list.size() > 0) {
	    		StringBuilder builder = new StringBuilder();
	    		for (String str : list) {
	    			
	    			if (str.endsWith(".*") ) {
	    				str = str.substring(0, str.length() - ".*".length());
	    			}
	    			// The longer prefix is tested before the bare "(?iu)", so no ".*" is left in
	    			// front of the name.
	    			if (str.startsWith("(?iu).*")) {
	    						str = str.substring(str.indexOf("(?iu).*") + "(?iu).*".length());
	    			}
	    			if (str.startsWith("(?iu)")) {
	    				str = str.substring(str.indexOf("(?iu)") + "(?iu)".length());
	    			}
	    			
					builder.append(str).append(", ");
				}
	    		String unescapString = GuiUtils.unEscapeAllMetaChars(builder.toString());
	    		angecyNameTextBox.setText(unescapString);
	    	}
	    }
	    
	    
	    /**
	     * Scans selectedIndex for an exact name match; returns false when the list is null.
	     */
	    private boolean isIndexSelected(String index) {
	    	boolean ret = false;
	    	if (selectedIndex == null)
	    		return ret;
	    	
	    	for (String selected : selectedIndex) {
	    		if (selected.equals(index))
	    			ret = true;
	    	}
	    	
	    	return ret;
	    }
	    
	    /**
	     * Enables the service checkboxes in black or greys them out, without touching their
	     * selection, so ticks reappear when the filter is turned back on.
	     */
	    private void setEnableSeriveCheckBoxs(boolean isEnable) {
	    	for (int i = 0; i < serviceTypePane.getComponentCount(); i++) {
               if (serviceTypePane.getComponent(i) instanceof JCheckBox) {
            	   serviceTypePane.getComponent(i).setEnabled(isEnable);
            	   if (isEnable)
            		   serviceTypePane.getComponent(i).setForeground(Color.black);
            	   else
            		   serviceTypePane.getComponent(i).setForeground(UIConstants.DIALOG_FG_GREYOUT);
               }
            }
	    }
	    
	    /**
	     * Ticks or clears every service checkbox and sets the matching font, but leaves
	     * selectedIndex alone; resetData clears that list separately.
	     */
	    private void selectAllSeriveCheckBoxs(boolean isSelected) {
	    	for (int i = 0; i < serviceTypePane.getComponentCount(); i++) {
               if (serviceTypePane.getComponent(i) instanceof JCheckBox) {
            	   JCheckBox box = (JCheckBox)serviceTypePane.getComponent(i);
            	   
            	   box.setSelected(isSelected);
            	   if (isSelected) {
            		   box.setFont(UIConstants.DIALOG_FONT_SMALL);
            	   } else {
            		   box.setFont(UIConstants.DIALOG_FONT_SMALL_THIN);
            	   }
               }
            }
	    }

	    /**
	     * Typing into the agency text area is allowed only while its checkbox is ticked.
	     */
	    private void enableAgencyNameCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
	    	JCheckBox checkBox = (JCheckBox)evt.getSource();
	    	angecyNameTextBox.setEnabled(checkBox.isSelected());
	    }

	    private void enableServiceTypeCheckBoxkActionPerformed(java.awt.event.ActionEvent evt) {
	    	JCheckBox checkBox = (JCheckBox)evt.getSource();
	    	setEnableSeriveCheckBoxs(checkBox.isSelected());
	    }
	    
	    /**
	     * Returns the pane to its constructor defaults for reuse: not canceled, agency filter on
	     * with empty text, and service filter off with every box cleared. selectedIndex is emptied
	     * in place rather than replaced.
	     */
	    public void resetData() {
	   	    isCanceled = false;
			setEnableAgnecyFilter(AGENCY_NAME_DEFAULT_STATE);
	    	angecyNameTextBox.setText("");
			setEnableServiceTypeFilter(SERVICE_ICON_DEFAULT_STATE);
			selectAllSeriveCheckBoxs(false);
			if (selectedIndex != null)
				selectedIndex.clear();
	    }
	    
	    public boolean isAgencyNameEnable() {
	    	return enableAgencyNameCheckBox.isSelected();
	    }
	    
	    /**
	     * Sets the checkbox and the text area together, since setSelected on a checkbox does not
	     * fire its action listener.
	     */
	    public void setEnableAgnecyFilter(boolean isEnable) {
	    	enableAgencyNameCheckBox.setSelected(isEnable);
	    	angecyNameTextBox.setEnabled(isEnable);
	    }
	    
	    public boolean isServiceTypeEnable() {
	    	return enableServiceTypeCheckBox.isSelected();
	    }
	    
	    /**
	     * Same pairing for the service list: the checkbox and the enabled state of every service
	     * box change together.
	     */
	    public void setEnableServiceTypeFilter(boolean isEnable) {
	    	enableServiceTypeCheckBox.setSelected(isEnable);
	    	setEnableSeriveCheckBoxs(isEnable);
	    }

}
