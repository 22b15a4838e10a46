/*
 * Builds a panel where the user types a telephone number, or picks one used before, to add to an
 * incident. An editable combo box shows listOfURIs, the numbers remembered for this pane. OK
 * validates the trimmed entry, adds new numbers to that list, and queues a call to
 * IncidentsFrame.addChannelProcess with the incident and channel set held in fields.
 * setIncidentData lets the same pane be reused for another incident. componentHidden rebuilds the
 * combo model so numbers added during use show up the next time.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.DialogOutgoingPSTN;

public class PaneOutgoingPSTN extends JPanel implements ComponentListener
{
    private static final long serialVersionUID = -113309799435138422L;
    private JPanel outgoingPanel;
    private JComboBox uriComboBox = null; 
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private String outgoingURI = null;
    /**
     * Holds the numbers entered so far, with no duplicates. The same Vector backs the combo model,
     * so it must exist before the combo box is built.
     */
    private Vector listOfURIs = null;
    private IncidentMLNode incident;
    private Set channelsSet;
    private DialogOutgoingPSTN dialog;

    public PaneOutgoingPSTN(DialogOutgoingPSTN dialog,IncidentMLNode incident,Set channelsSet)
    {
        this.dialog=dialog;
        this.incident = incident;
        this.channelsSet = channelsSet;
        initialize();
    }
    
    /**
     * Only replaces the fields, and the queued frame call reads them when it runs, so this must be
     * called before OK when the pane is reused.
     */
    public void setIncidentData(IncidentMLNode incident,Set channelsSet)
    {
    	this.incident = incident;
    	this.channelsSet = channelsSet;
    }
    
    /**
     * This method initializes this pane
     */
    private void initialize()
    {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setSize(300, 157);

		// Created before the child panels because geturiComboBox wraps this Vector in its model.
		this.listOfURIs = new Vector();
        this.add(getOutgoingPanel());      
        this.add(getOKCancelPanel());
        dialog.getRootPane().setDefaultButton(okButton);
    }  

	private JPanel getOutgoingPanel() 
	{
        if (outgoingPanel == null)
        {
            outgoingPanel = new JPanel();
            outgoingPanel.setLayout(new BoxLayout(outgoingPanel, BoxLayout.PAGE_AXIS));
            outgoingPanel.setBounds(15, 21, 268, 56);
            outgoingPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            
            this.outgoingPanel.setBackground(new Color(250,221,217));
            JLabel outgoingLabel1 = new JLabel("Enter a telephone number to call or select");
            JLabel outgoingLabel2 = new JLabel("one from the list:");
            
            this.outgoingPanel.add(outgoingLabel1);
            this.outgoingPanel.add(outgoingLabel2);
            this.outgoingPanel.add(geturiComboBox());          
        } /* end if */

        return outgoingPanel;
	}


	public JComboBox geturiComboBox()
	{
        if (uriComboBox == null)
        {
        	this.uriComboBox = new JComboBox();
        	// DefaultComboBoxModel built from a Vector uses that Vector as its storage, so later
        	// additions to listOfURIs reach the model without firing list events.
        	this.uriComboBox.setModel(new DefaultComboBoxModel(this.listOfURIs));
        	// Being editable makes getSelectedItem return the typed text, not just an item from
        	// the list.
        	this.uriComboBox.setEditable(true);
        	this.uriComboBox.setFocusable(true);
        	this.uriComboBox.setAlignmentX(LEFT_ALIGNMENT);
        }

        return uriComboBox;
    } /* end geturiComboBox() */

    
   /**
     * This method initializes the OK/Cancel button panel
     * 
     * @return JPanel
     */
	  
	private JPanel getOKCancelPanel() {


		if (buttonPanel == null)
		{
            JLabel separator2 = new JLabel();
            separator2.setMaximumSize(new Dimension(20, 20));
                   
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setBounds(15, 89, 269, 51);
            buttonPanel.add(getOkButton());
            buttonPanel.add(separator2, null);
            buttonPanel.add(getCancelButton());
        }

        return buttonPanel;

	}/* end getOKCancelPanel() */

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
        	
            okButton.setText("OK");
            okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
            okButton.setLocation(35, 10);
            okButton.setSize(82, 32);
            okButton.setAlignmentX(RIGHT_ALIGNMENT);
            okButton.setMaximumSize(new Dimension(82, 32));
            okButton.setBackground(new Color(255, 102, 51));

            okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                    	processOutgoingEvent(e);
                    } /* end actionPerformed() */
                }); /* end addActionListener() */
            dialog.getRootPane().setDefaultButton(okButton);
		} /* end if */

        return okButton;
    } /* end getOkButton() */
    
    private void processOutgoingEvent(ActionEvent e){		
		// For an editable box the selection is the editor's text; null means nothing was entered
		// or chosen.
		String newSelection = (String)uriComboBox.getSelectedItem();
		if (newSelection != null)
			outgoingURI = newSelection.trim();
		else 
			outgoingURI = "";
		
		// An empty or all-space entry shows an error and re-shows the dialog without calling the
		// frame.
		if ((outgoingURI.length() == 0) || outgoingURI.isEmpty())
		{
            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),"Invalid Number",
                   "A valid telephone number must be entered.", AbstractMLDialog.MessageType.ERROR_TYPE);
            d.showDialog();
            d.disposeDialog();
            dialog.setVisible(true);			
		} /* end if */
		else if (outgoingURI.length() > 32)
		{
            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), "Invalid Number",
                    "The number must be less than 32 digits.", AbstractMLDialog.MessageType.ERROR_TYPE);
            d.showDialog();
            d.disposeDialog();
            dialog.setVisible(true);
		} /* end else if */
		else
		{
			boolean uriFound = false;
			// Linear scan with exact string equality, so "555 1234" and "5551234" are remembered
			// as two numbers.
			for (int i = 0; i < listOfURIs.size(); i++)
			{
				String checkURI = (String) listOfURIs.get(i);	
				
				if (checkURI.equals(this.outgoingURI))
				{ 
					uriFound = true;
				}
			}
			
			if (!uriFound)
			{
				this.listOfURIs.add(this.outgoingURI);
			}

			// The frame call is queued on the event thread and the dialog is hidden at once. The
			// second hide is queued after the frame call, so it runs once that call has finished.
			callIncidentsFrame(this.outgoingURI);
	    	dialog.setVisible(false);
	    	Runnable runnable = new Runnable(){
	    		public void run(){
					dialog.setVisible(false);			
				}
			};
			EventQueue.invokeLater(runnable);
		} /*  end else */  
    
	}
    



	/**
	 * The number is captured through the final parameter, but incident and channelsSet are read
	 * from the fields only when the Runnable runs.
	 */
	private void callIncidentsFrame(final String outgoingURI)
	{
		SwingUtilities.invokeLater(new Runnable()
	    {
			public void run()
			{
		        IncidentsFrame.getInstance().addChannelProcess(incident,channelsSet,outgoingURI);
			}
	    });
	}

	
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
            cancelButton.setText("Cancel");
            cancelButton.setLocation(152, 9);
            cancelButton.setSize(82, 32);
            cancelButton.setAlignmentX(RIGHT_ALIGNMENT);
            cancelButton.setMaximumSize(new Dimension(82, 32));
            cancelButton.setBackground(new Color(255, 102, 51));

            cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Cancel only hides the dialog, keeping the pane and its remembered
                        // numbers for the next use.
                        dialog.setVisible(false);
                    } /* end actionPerformed() */
                }); /* end addActionListener() */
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
        this.uriComboBox.requestFocusInWindow();
    } /* end componentShown() */	

    public void componentHidden(ComponentEvent e)
    {
    	// A fresh model over the same Vector makes the combo show every remembered number. When
    	// the list is not empty, the first entry becomes the selection.
    	this.uriComboBox.setModel(new DefaultComboBoxModel(this.listOfURIs));
    } /* end componentHidden() */
} /* end class PaneOutgoingPSTN */
