/*
 * Builds the fixed-layout form in which the user names a new incident or, when the owning dialog's
 * talkGroup flag is set, a new ad hoc talk group. The constructor stores the dialog and calls
 * initialize. Initialize lays out a name panel, a secure checkbox (attached only for incidents)
 * and an OK/Cancel panel, each built once by its lazy getter. The OK handler validates the trimmed
 * alias, then either uses TIMcommunicator to create the talk group and add the local endpoint as a
 * member, or asks IncidentsFrame to create the incident. On success it records incName and
 * incidentCreated for the caller to read after the dialog closes.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.atTeam.Tim;
import net.dalnovan.ims.client.common.decorators.RoundCornerBorder;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.DialogNewPatch;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.events.EndPointStatus;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaneNewPatch extends JPanel implements ComponentListener
{
	private static final Log log = LogFactory.getLog(PaneNewPatch.class);

    private JPanel mainPanel = null;
    private JTextField aliasTextField = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    /**
     * Set to true only at the end of a successful OK, after the incident or talk group request has
     * been made; it stays false on every validation error and on cancel.
     */
    public boolean incidentCreated = false;
    private JCheckBox secureIncident;
    /**
     * Holds the trimmed alias exactly as typed, without any prefix; it stays null until OK
     * succeeds.
     */
    private String incName;
    private DialogNewPatch dialog;

    /**
     * The first character must be a letter or digit; after that, letters, digits, underscore, dot,
     * hyphen and space are allowed. For example "Team A-1" matches, while "_x" and "a/b" do not.
     */
    private static final String TG_ALLOWED_REGEX = "^[a-z0-9A-Z]+[_.a-z0-9A-Z- ]*$";

    public PaneNewPatch(DialogNewPatch dialog)
    {
        // The dialog must be assigned before initialize runs, because the layout reads its
        // talkGroup flag and root pane.
        this.dialog=dialog;
        initialize();
    }

    public void setDefaultPatchAlias()
    {
        this.aliasTextField.setText("");

    } /* end setDefaultPatchAlias() */

    /**
     * This method initializes this pane
     */
    private void initialize()
    {
        // With a null layout, every child relies on its own absolute bounds: the name panel at y
        // 21 to 77, the checkbox at 80 to 105 and the buttons at 105 to 156, inside the 300x157
        // pane.
        this.setLayout(null);
        this.setBackground(new Color(132, 132, 132));
        this.setSize(300, 157);
        this.add(getJPanel(), null);
        
        // Only the label key differs between the talk group and incident cases; whether the box is
        // shown is decided further down.
        if (dialog.talkGroup == true) 
        {
            secureIncident = new JCheckBox(I18NUtils.getString("ui.dialog.newTG.chkbox.secure"));
        }
        else 
        {
            secureIncident = new JCheckBox(I18NUtils.getString("ui.dialog.newInc.chkbox.secure"));
        }
        
        secureIncident.setOpaque(false);
        
        EndpointMLNode localIws = AppContext.instance().getLocalIws();
        Node invitedNode = IwsAgencyTreeModel.getInstance().getSelectedNode();
        
        // Default secure checkbox checked state to local endpoint security status.
        secureIncident.setEnabled(localIws.isSecure());
        // When the local endpoint is not secure, the box is both disabled and unchecked, so the
        // user cannot request a secure incident.
        secureIncident.setSelected(localIws.isSecure());
        
        // When inviting the selected console into a new incident, the box is checked only if both
        // ends are secure. For example, a secure local endpoint with an INSECURE console gives an
        // unchecked box that is still enabled.
        if(this.dialog.isCalledFromInviteToNewIncident() 
        		&& invitedNode != null 
        		&& invitedNode instanceof ConsoleNode)
        {
        	boolean invitedNodeIsSecure = ((ConsoleNode)invitedNode).getEndPointStatus().getSecurity_status() == EndPointStatus.SECURE;
        	secureIncident.setSelected(localIws.isSecure() & invitedNodeIsSecure);
        }
        
        secureIncident.setBounds(15, 80, 268, 25);
        // The enabled flag is a bound property, so every setEnabled call reaches this listener.
        // The handler recomputes the text colour from isEnabled on any property change, not just
        // enabled.
        secureIncident.addPropertyChangeListener(new PropertyChangeListener()
        {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(secureIncident.isEnabled())
				{
					secureIncident.setForeground(UIConstants.DIALOG_FG_COLOR);
				}
				else
				{
					secureIncident.setForeground(UIConstants.DIALOG_FG_GREYOUT);
				}
			}
        });
        // For talk groups the checkbox is never attached to the pane, so it stays at the default
        // set above, and its state is still read in the OK handler.
        if(!this.dialog.talkGroup)
        {
		this.add(secureIncident);
        }
		this.add(getJPanel1(), null);
        // Lets Enter in the name field trigger OK.
        dialog.getRootPane().setDefaultButton(okButton);
    }

    /**
     * Walks the selected agencies map and returns false on the first ConsoleNode whose status is
     * INSECURE. Values that are not console nodes are skipped, an empty map returns true, and
     * every value must be a Node or the cast throws.
     */
    private boolean hasOnlySecureEndpoints()
    {
        Map selectedAgencies = IwsAgencyTreeModel.getInstance().getSelectedAgenciesToAdd();
        Iterator it = selectedAgencies.entrySet().iterator();


        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();
            System.out.println(pairs.getKey() + " = " + pairs.getValue());

            Node node = (Node) pairs.getValue();
            if (node instanceof ConsoleNode)
            {
                if (((ConsoleNode) node).getEndPointStatus().getSecurity_status() == EndPointStatus.INSECURE)
                    return false;
            }
        }

        return true;
    }

    /**
     * This method initializes the name panel
     * 
     * @return JPanel
     */
    private JPanel getJPanel()
    {
        // Built only on the first call; later calls return the same panel.
        if (mainPanel == null)
        {
        	mainPanel = new JPanel();
            JLabel nameLabel = new JLabel();
            
        	mainPanel.setLayout(null);
            mainPanel.setBounds(15, 21, 268, 56);
            mainPanel.setBorder(new RoundCornerBorder(30,Color.white,2));
            mainPanel.setOpaque(false);
            nameLabel.setBounds(9, 13, 46, 25);
            nameLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
            nameLabel.setText(I18NUtils.getString("ui.dialog.newList.label.name"));
            mainPanel.add(nameLabel, null);
            mainPanel.add(getAliasTextField(), null);
        }

        return mainPanel;
    } /* end getJPanel() */

    /**
     * This method initializes jTextField aliasTextField
     * 
     * @return JTextField
     */
    public JTextField getAliasTextField()
    {
        if (aliasTextField == null)
        {
            aliasTextField = new JTextField(10);
            // Installing the limiter as the document caps the field at 20 characters for typing,
            // pasting and setText alike.
            aliasTextField.setDocument(new MyTextLimiter(20));
            aliasTextField.setBounds(57, 13, 200, 30);
            aliasTextField.setFocusable(true);
        }

        return aliasTextField;
    } /* end getAliasTextField() */

    /**
     * This method initializes jPanel1
     * 
     * @return JPanel
     */
    private JPanel getJPanel1()
    {
        if (buttonPanel == null)
        {
            buttonPanel = new JPanel();
            buttonPanel.setOpaque(false);
            buttonPanel.setLayout(null);
            buttonPanel.setBounds(15, 105, 269, 51);
            buttonPanel.add(getOkButton(), null);
            buttonPanel.add(getCancelButton(), null);
        }

        return buttonPanel;
    } /* end getJPanel1() */

    /**
     * This method initializes jButton okButton
     * 
     * @return JButton
     */
    public JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
            okButton.setText(I18NUtils.getString("ui.button.ok"));
            okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
            okButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
            okButton.setLocation(40, 10);

            okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Trimming means "  fire " is handled as "fire", and a name made only of
                        // spaces counts as empty.
                        String alias = aliasTextField.getText().trim();

                        // Shows an error, re-shows the dialog and returns without creating
                        // anything.
                        if (alias.length() == 0)
                        {
                        	String title;
                        	String body;
                        	
                        	if (dialog.talkGroup)
                        	{
                        		title = I18NUtils.getString("ui.dialog.newTG.error.title");
                        		body =  I18NUtils.getString("ui.dialog.newTG.noEmpty.body");
                        	}
                        	else
	                        {
                        		title = I18NUtils.getString("ui.dialog.newInc.error.title");
                        		body =  I18NUtils.getString("ui.dialog.newInc.noEmpty.body");
	                        }
                        		
                            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),title,
                                    body, AbstractMLDialog.MessageType.ERROR_TYPE);
                            d.showDialog();
                            d.disposeDialog();
                            dialog.setVisible(true);
                        }
                        else if (alias.length() > 20)
                        {
                            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), 
                            		I18NUtils.getString("ui.dialog.newInc.error.title"),
                                    I18NUtils.getString("ui.dialog.newInc.noGreater.body"), AbstractMLDialog.MessageType.ERROR_TYPE);
                            d.showDialog();
                            d.disposeDialog();
                            dialog.setVisible(true);
                        }
                        else
                        {
                        	int secure = secureIncident.isSelected() ? 1 : 0;
                        	if (dialog.talkGroup)
                        	{
                        		// A new communicator is created on each click, with its address
                        		// read from the CONFIG_TIM_ADDRESS setting.
                        		TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
                        		// The name is checked against the pattern before any remote call,
                        		// so an invalid name makes no request; the return keeps the dialog
                        		// open and incidentCreated false.
                        		if (!alias.matches(TG_ALLOWED_REGEX))
                        		{
                                    IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
                                                                    I18NUtils.getString("ui.dialog.TalkGroup.TalkGroupNameExistsTitle"),
                                                                    I18NUtils.getString("ui.dialog.TalkGroup.TalkGroupNameInvalidMsg"),
                                                                    AbstractMLDialog.MessageType.ERROR_TYPE);
                                    d.showDialog();
                                    d.disposeDialog();                            			
                                    dialog.setVisible(true);
                                    return;
                                }
                        		else 
                        			if (!TIM.createAdhocTalkGroup(alias))
                        		{
                                    IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
                                                                    I18NUtils.getString("ui.dialog.TalkGroup.TalkGroupNameExistsTitle"),
                                                                    I18NUtils.getString("ui.dialog.TalkGroup.TalkGroupNameExistsMsg"),
                                                                    AbstractMLDialog.MessageType.ERROR_TYPE);
                                    d.showDialog();
                                    d.disposeDialog();
                                    dialog.setVisible(true);
                                    return;
                        		}
                        		else
                        		{
									try {
										log.info("Creating TalkGroup " + alias );
										// Adds the local endpoint's id as a member of the new
										// group. A false result only shows a message; execution
										// still goes on to the reload and success steps below.
										if (!TIM.addMember(alias, AppContext.instance().getLocalIws().getId(), -1, AppContext.instance().getLocalIws().getId()))
										{
                                    IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
                                                                    I18NUtils.getString("ui.dialog.TalkGroup.generalFailure"),
                                                                    I18NUtils.getString("ui.dialog.TalkGroup.generalFailure"),
                                                                    AbstractMLDialog.MessageType.ERROR_TYPE);
                                    d.showDialog();
                                    d.disposeDialog();
										}
									} catch (UnsupportedEncodingException ex) {
										log.error("Error encoding message to talkgroup error dialog",ex);
									}
                        		}
                            // Reloads the ad hoc talk groups from the application's Tim when one
                            // exists. Any exception is logged so that the dialog still closes.
                            Tim tim = IwsApp.getInstance().getTim();
                            if(tim != null){
                            	try{
                            		tim.loadAllAdhocTalkGroups();
                            	}catch(Exception er){
                            		log.error("Error communicating with TIM after creating new talkgroup ",er);
                            	}
                            }
                        	} else {
                        		// The incident path passes the alias and the live checkbox state
                        		// to the frame.
                        		IncidentsFrame.getInstance().sendCreateNewIncident(
                                    alias, secureIncident.isSelected());
                        	}
                            incName = alias;
                            incidentCreated = true;
                            // Clears the frame's reference to this dialog so it is no longer
                            // treated as open.
                            IncidentsFrame.getInstance().setDialogNewPatch(null);

                            dialog.setVisible(false);
                            // A modal dialog is only hidden, which releases the caller blocked in
                            // setVisible(true) so it can read incidentCreated and getIncName. A
                            // non-modal dialog is disposed and dropped instead.
                            if (!dialog.isModal())
                            {
                            	dialog.dispose();
                            	dialog=null;
                            }
                        }
                    }
                });
                dialog.getRootPane().setDefaultButton(okButton);
		} /* end if */

        return okButton;
    } /* end getOkButton() */

    /**
     * Builds "INC/<agency>:<endpoint name>/<alias>" from the local endpoint. For example, agency
     * North, name iws1 and alias fire give "INC/North:iws1/fire". A null alias returns null.
     */
    private String createIncNameFromAlias(String alias)
    {
        if (alias != null)
        {
            IwsMLNode localIws = AppContext.instance().getLocalIws();
            StringBuilder builder = new StringBuilder();
            builder.append("INC/");
            builder.append(localIws.getAgencyName()).append(":");
            builder.append(localIws.getName());
            builder.append("/").append(alias);

            return builder.toString();
        } /* end if */

        return null;
    } /* end createIncNameFromAlias() */

    public String getIncName()
    {
        return this.incName;
    } /* end getIncName() */

    /**
     * This method initializes jButton cancelButton
     * 
     * @return JButton
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
            cancelButton.setForeground(UIConstants.BUTTON_FG_COLOR);
            cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
            cancelButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
            cancelButton.setLocation(147, 10);

            cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Cancel clears the frame's reference and disposes the dialog without
                        // touching incidentCreated, which stays false.
                        IncidentsFrame.getInstance().setDialogNewPatch(null);
                        dialog.dispose(); 
                        dialog=null;
                    }
                });
		} /* end if */

        return cancelButton;
    } /* end getCancelButton() */

    public void componentResized(ComponentEvent e)
    {
    } /* end componentResized() */

    public void componentMoved(ComponentEvent e)
    {
    } /* end componentMoved() */

    public void componentShown(ComponentEvent e)
    {
        // Puts the caret in the name field as soon as the pane is shown, so typing can start at
        // once.
        aliasTextField.requestFocusInWindow();
    } /* end componentShown() */

    public void componentHidden(ComponentEvent e)
    {
    } /* end componentHidden() */

    /**
     * Rejects an insertion entirely, with a beep, if it would push the length past the limit; it
     * never truncates. With limit 20 and 18 characters present, pasting "abc" is refused while
     * "ab" is accepted.
     */
    private class MyTextLimiter extends PlainDocument
    {
        private int limit;

        MyTextLimiter(int limit)
        {
            super();
            this.limit = limit;
        } /* end MyTextLimiter() */

        public void insertString(int offset, String str, AttributeSet attr)
                          throws BadLocationException
        {
            // A null insertion is ignored without a beep.
            if (str == null)
                return;

            if ((getLength() + str.length()) <= limit)
                super.insertString(offset, str, attr);
            else
                Toolkit.getDefaultToolkit().beep();
        } /* end insertString() */
    } /* end class MyTextLimiter */
} /* end class PaneNewPatch */
