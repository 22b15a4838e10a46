/*
 * Builds a non-modal dialog for inviting a phone user into an incident, centred over its parent
 * frame, with one PaneOutgoingPSTN as its content. The pane is created lazily from the incident
 * and channel set stored here. setIncidentData later looks up a new incident by name and pushes
 * it, with new channels, into that same pane, so the dialog can be hidden and reused rather than
 * rebuilt.
 */
package net.rendara.ims.client.iws.ui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.ui.pane.PaneOutgoingPSTN;

public class DialogOutgoingPSTN extends JDialog
{
	private static final long serialVersionUID = -8114931647597729682L;

	private javax.swing.JPanel jContentPane = null;

	private PaneOutgoingPSTN paneOutgoingPSTN = null;

	private JFrame frameParent;
	private IncidentMLNode incident;
	private Set channelsSet;
	
	ActionListener actionListener;

	public DialogOutgoingPSTN(JFrame frameParent, IncidentMLNode incident, Set channelsSet)
	{
		super(frameParent, "Invite a Phone User", false);
		this.frameParent = frameParent;
		this.incident = incident;
		this.channelsSet = channelsSet;
		initialize();
		// Closing only hides the window, so the pane and its state survive until the next
		// setIncidentData and show.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);	
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{
		int dialogWidth = 300;
		int dialogHeight = 140;
		// Example: a parent at x=100 with width 800 gives centerX 500, so the 300-wide dialog
		// starts at x=350.
		int centerX = frameParent.getX() + frameParent.getWidth()/2;
		int centerY = frameParent.getY() + frameParent.getHeight()/2;
		
		this.setBounds(centerX - dialogWidth/2, centerY - dialogHeight/2, dialogWidth, dialogHeight);
		this.setContentPane(getJContentPane());
		// The pane listens to this dialog's component events, such as show and hide.
		addComponentListener(getPaneOutgoingPSTN());
		this.setResizable(false);
		
		// Pressing Enter fires the pane's OK button.
		getRootPane().setDefaultButton(getPaneOutgoingPSTN().getOkButton());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPaneOutgoingPSTN(), BorderLayout.CENTER);
		}
		return jContentPane;
	}	

	public void dispose()
	{
		super.dispose();
	}
	
	public PaneOutgoingPSTN getPaneOutgoingPSTN()
	{
		if (paneOutgoingPSTN == null)
		{
			// Fields incident and channelsSet must be set before the first call; the constructor
			// assigns them before initialize runs.
			paneOutgoingPSTN = new PaneOutgoingPSTN(this, incident, channelsSet);			
		}

		return paneOutgoingPSTN;
	}
	
	public void setIncidentData(String incName, Set channelsSet)
	{
		// The incident is resolved by name through the shared incident list manager and cast to
		// IncidentMLNode.
		this.incident = (IncidentMLNode) AppContext.instance().getIncidentListMgr().getNodeByName(incName);
		this.channelsSet = channelsSet;
		getPaneOutgoingPSTN().setIncidentData(incident, channelsSet);
	}
}
