/*
 * Shows a collapsible members strip that reveals a member list and an invite panel, and tracks who
 * is transmitting or receiving on radio and intercom. Presses on the arrow button or on the header
 * strip go to jButtonUpMouseClicked. The odd or even value of clicks sets the expanded or
 * collapsed state, and paintComponent, getHeights and isExpanded read the same value. Three
 * setters take activity changes for one member, pass them to that member's IwsPanel or
 * ChannelPanel and adjust four counters. When remote activity ends they push a flash actor onto
 * the shared last-speaker queue, and they empty that queue when activity starts on a member that
 * was found.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.common.priorityquque.PriorityQueue;
import net.dalnovan.ims.client.common.priorityquque.SingleMethodActor;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MembersPanel extends JPanel
{  
	private static int MEMBER_PANEL_WIDTH = 265; 
	private static int MEMBER_PANEL_HEIGHT = 25;  
	private MemberHolderPanel memberHolderPanel;
	private IncidentFrame incFrame;
	private InvitePanel invitePanel;	
	
	private static Log log = LogFactory.getLog(MembersPanel.class);	
	
	public InvitePanel getInvitePanel() {return invitePanel; }

	/**
	 * Counts toggles: an odd value means expanded and an even value means collapsed, so the panel
	 * starts collapsed at 0.
	 */
	private int clicks = 0;
	Insets insets = new Insets(0, 0, 0, 0);
	private JButton jButtonUp;
	MouseListener jButtonUpListener;
	
	public MembersPanel(IncidentFrame incidentFrame)
	{                
		incFrame = incidentFrame;
		memberHolderPanel = new MemberHolderPanel(this, incidentFrame);
		initGUI();
	}
	
	/**
	 * Drops the references to the child panels and the frame and detaches the button listener. Any
	 * later call that uses these fields would throw a NullPointerException.
	 */
	public void dispose()
	{
		memberHolderPanel.dispose();
		memberHolderPanel = null;
		incFrame = null;
		invitePanel = null;
		// The listener is kept in a field so that this same instance can be removed here.
		jButtonUp.removeMouseListener(jButtonUpListener);
		jButtonUp.setIcon(null);
		jButtonUp = null;
		insets = null;
		removeAll();
	}

	private void initGUI()
	{  
	    setTransferHandler(ChannelTransferHandler.getInstance());
		try
		{
			GridBagLayout thisLayout = new GridBagLayout();
			
		    // Sets equal weights and small minimum sizes for the first three columns and the first
		    // row only. The rows added below have no entries in these arrays.
		    thisLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
		    thisLayout.columnWidths = new int[] {7, 7, 7};
		    thisLayout.rowWeights = new double[] {0.1};
		    thisLayout.rowHeights = new int[] {7};
		    
			this.setLayout(thisLayout);

			this.setPreferredSize(new java.awt.Dimension(MEMBER_PANEL_WIDTH, MEMBER_PANEL_HEIGHT));
			this.setBackground(new java.awt.Color(132, 132, 132));
			this.setForeground(new java.awt.Color(255, 255, 255));
            
			jButtonUp = new JButton();
			// The arrow button sits in the top-left cell at its preferred size and is not
			// stretched.
			this.add(jButtonUp, new GridBagConstraints(0, 0, 1, 1, 
					0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
					insets, 0, 0));
			jButtonUp.setIcon(IwsImages.UP_ARR);
			jButtonUp.setDisabledIcon(IwsImages.GR_UP_ARR);
			jButtonUp.setDisabledSelectedIcon(IwsImages.GR_UP_ARR);

			jButtonUp.setPreferredSize(new java.awt.Dimension(22, 13));
	        
			jButtonUp.setRequestFocusEnabled(false);
			jButtonUp.setBorderPainted(false);
	        
			// Listens for mousePressed rather than mouseClicked, so a press toggles at once even
			// if the mouse moves before it is released.
			jButtonUpListener = new MouseAdapter() 
			{
				@Override
				public void mousePressed(MouseEvent e) 
				{ 
					jButtonUpMouseClicked(e); 
				}
			};

			jButtonUp.addMouseListener(jButtonUpListener);

			// The member list spans row 1 and stays hidden until the first toggle.
			add(memberHolderPanel, new GridBagConstraints(0, 1, 7, 1, 
					0.00, 0.00, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
					new Insets(0, 0, 0, 0), 0, 0));

			memberHolderPanel.setVisible(false);

			// The invite panel takes row 2. It starts hidden and has the same size and colour as
			// the header strip.
			invitePanel = new InvitePanel(incFrame);
			
			add(invitePanel, new GridBagConstraints(0, 2, 7, 1, 
					0.00, 0.00, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
					new Insets(0, 0, 0, 0), 0, 0));
			
			invitePanel.setVisible(false);	
			invitePanel.setBackground(new java.awt.Color(132, 132, 132));
			invitePanel.setPreferredSize(new java.awt.Dimension(MEMBER_PANEL_WIDTH, MEMBER_PANEL_HEIGHT));
			
			invitePanel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)  
				{
					// Any click on the invite panel turns off the last-speaker notification in the
					// incident frame.
					incFrame.setLastSpeakerNotifcationOff();
				}
			});
			
	        addMouseListener(new MouseAdapter() 
	        { 
				@Override
				public void mousePressed(MouseEvent e) 
	        	{ 
	        		// A press is ignored while GuiUtils.inDelay() reports true.
	        		if ( GuiUtils.inDelay() == true ) return;
	        		// only clicks in the header strip toggle the panel
	        		Rectangle bound = SwingUtilities.getLocalBounds(MembersPanel.this);
	        		// Cuts the local bounds down to the top MEMBER_PANEL_HEIGHT (25) pixels. For
	        		// example, on an expanded panel a press at y=10 toggles it and a press at y=30
	        		// is ignored.
	        		bound.setSize((int)bound.getWidth(), MEMBER_PANEL_HEIGHT);
	        		if ( bound.contains(e.getX(), e.getY()) )
	        		{
	        			jButtonUpMouseClicked(e); 
	        		}
	        	} 
	        } );

		}
		catch (Exception e)
		{
			// Layout errors are only printed. The constructor still returns, and the panel may be
			// only partly built.
			e.printStackTrace();
		}
	}

	public boolean isExpanded() { return clicks % 2 == 1; }
	
	/**
	 * Increments clicks and branches on the result. An odd value expands the panel: the arrow
	 * turns up, the preferred height becomes 50 plus the member list height, and both child panels
	 * are shown. An even value collapses it: the arrow turns down, the height goes back to 25, and
	 * both are hidden.
	 */
	public void jButtonUpMouseClicked(MouseEvent evt) 
	{
		log.debug("jButtonUp.mouseClicked, event=" + evt);
		
		clicks++;
		
		if ( clicks % 2 == 1 )
		{
			jButtonUp.setIcon(IwsImages.UP_ARR);
			jButtonUp.setDisabledIcon(IwsImages.GR_UP_ARR);
			jButtonUp.setDisabledSelectedIcon(IwsImages.GR_UP_ARR);
			// Both branches pass the same height to redraw (member list height plus 25); only the
			// boolean differs.
			incFrame.redraw(true, memberHolderPanel.getHeight() + 
					MEMBER_PANEL_HEIGHT);
			setPreferredSize(new java.awt.Dimension(MEMBER_PANEL_WIDTH, 50 + 
					memberHolderPanel.getHeight()));;
			memberHolderPanel.setVisible(true);
			
			//force invite panel show
	        invitePanel.setVisible(true);
		}
		else
		{
			jButtonUp.setIcon(IwsImages.DOWN_ARR);
			jButtonUp.setDisabledIcon(IwsImages.GR_DOWN_ARR);
			jButtonUp.setDisabledSelectedIcon(IwsImages.GR_DOWN_ARR);
			incFrame.redraw(false, memberHolderPanel.getHeight() + 
					MEMBER_PANEL_HEIGHT);
			setPreferredSize(new java.awt.Dimension(MEMBER_PANEL_WIDTH, MEMBER_PANEL_HEIGHT));;
			memberHolderPanel.setVisible(false);
			
			//force invite panel hide
	        invitePanel.setVisible(false);
		}
		
		// The desktop is resized after every toggle, in both states.
		incFrame.getIncidentsFrame().resizeDeskTop();
	}
	
	 public IncidentFrame getIncFrame() {
		return incFrame;
	}
    
	 /**
	  * Returns the raw toggle count; callers need its odd or even value for the state.
	  */
	 public int getClicks() { return clicks; }
	
	public MemberHolderPanel getMemberHolderPanel() { return memberHolderPanel; }
		
	/**
	 * Returns 25 when collapsed. When expanded it returns the number of member panels times 25,
	 * plus 50; for example, 4 panels give 150. This differs from the preferred height set on
	 * toggle, which uses the member list's current pixel height.
	 */
	public int getHeights()
	{
		if ( clicks % 2 == 0 )
		{
			return MEMBER_PANEL_HEIGHT;
		}
		else
		{
			 return memberHolderPanel.getNumPanels() * MEMBER_PANEL_HEIGHT + 50;
		}
	}
	
	/**
	 * Finds the member panel for the endpoint; if there is none, nothing changes, not even the
	 * queue. IWS nodes update the IwsPanel. The local IWS changes the transmit counters, and a
	 * remote IWS changes the receive counters. RESOURCE nodes update a ChannelPanel and its
	 * receive counters. For any other node type only the queue is cleared.
	 */
	public void setMemberConduitActive(ConduitNode conduit, EndpointMLNode epNode, boolean isActive)
	{
		JPanel panel = memberHolderPanel.getPanelFromMLNode(epNode);
		if ( panel == null ) return;
		
		PriorityQueue lastSpeaker = incFrame.getIncidentsFrame().getLastSpeakerQueue();
        if ( isActive ) lastSpeaker.removeAll();

		if ( epNode.getNodeType() == MLNode.NodeType.IWS )
		{
			IwsPanel iwsPanel = (IwsPanel)panel;
			iwsPanel.setConduitActive(conduit, isActive);
			
			// Decides local versus remote by comparing the local IWS node with epNode using
			// equals.
			if ( AppContext.instance().getLocalIws().equals(epNode) == true )
			{	
				if ( isActive == true )
				{
					// Only the RADIO and ICOM conduit names change a counter; any other name
					// leaves all four counters as they are.
					if ( ConduitNameType.RADIO.toString().equals(conduit.getName()) )
					   txTransmitCounter++;
					else if ( ConduitNameType.ICOM.toString().equals(conduit.getName()) )
						icomTransmitCounter++;
				}
				else
				{
					if ( ConduitNameType.RADIO.toString().equals(conduit.getName()) )
					   txTransmitCounter--;
					else if ( ConduitNameType.ICOM.toString().equals(conduit.getName()) )
						icomTransmitCounter--;
				}
			}
			else // remote IWS
			{
				if ( isActive == true )
				{
					if ( ConduitNameType.RADIO.toString().equals(conduit.getName()) )
						txRecvCounter++;
					else if ( ConduitNameType.ICOM.toString().equals(conduit.getName()) )
						icomRecvCounter++;

				}
				else
				{
					if ( ConduitNameType.RADIO.toString().equals(conduit.getName()) )
						txRecvCounter--;
					else if ( ConduitNameType.ICOM.toString().equals(conduit.getName()) )
						icomRecvCounter--;

					// On end of remote activity the queue gets an actor naming the flash start and
					// stop methods of this member's panel, as strings, with their arguments. It is
					// pushed even when the conduit name matched no counter.
					SingleMethodActor actor = new SingleMethodActor(incFrame.getMLNode().getId(), 
							epNode.getId(), conduit.getName(), iwsPanel);
		            actor.setStartMethodName("setConduitFlash");
		            actor.setStartParam(0, true, conduit);
		            actor.setStopMethodName("stopConduitFlash");
		            actor.setStopParam(conduit);
		            lastSpeaker.push(actor);	
				}
			}
		}
		else if ( epNode.getNodeType() == MLNode.NodeType.RESOURCE )
		{
			// This branch mirrors the remote IWS case, but uses the ChannelPanel.
			ChannelPanel chanPanel = (ChannelPanel)panel;
			chanPanel.setConduitActive(conduit, isActive);

			if ( isActive == false )
			{
				if ( ConduitNameType.RADIO.toString().equals(conduit.getName()) )
					txRecvCounter--;
				else if ( ConduitNameType.ICOM.toString().equals(conduit.getName()) )
					icomRecvCounter--;

				SingleMethodActor actor = new SingleMethodActor(incFrame.getMLNode().getId(), 
						epNode.getId(), conduit.getName(), chanPanel);
	            actor.setStartMethodName("setConduitFlash");
	            actor.setStartParam(0, true, conduit);
	            actor.setStopMethodName("stopConduitFlash");
	            actor.setStopParam(conduit);
	            incFrame.getIncidentsFrame().getLastSpeakerQueue();
	            lastSpeaker.push(actor);
			}
			else // isActive = true
			{
				if ( ConduitNameType.RADIO.toString().equals(conduit.getName()) )
					txRecvCounter++;
				else if ( ConduitNameType.ICOM.toString().equals(conduit.getName()) )
					icomRecvCounter++;
			}
		}

	}
	
	/**
	 * The intercom version of the conduit update, keyed by URI. Any panel that is not an IwsPanel
	 * is cast to ChannelPanel. Here the actor is built from the patch URI and the fixed name
	 * "icom", and it has no stop parameter.
	 */
	public void setIcomVolumeIcon(boolean b, IwsUri iwsUri)
	{
		JPanel panel = getMemberHolderPanel().getPanelFromUri(iwsUri);
		if ( panel == null ) return;
		PriorityQueue lastSpeaker = incFrame.getIncidentsFrame().getLastSpeakerQueue();
        if ( b == true ) lastSpeaker.removeAll();
        
		if ( panel instanceof IwsPanel )
		{
			IwsPanel iwsPanel = (IwsPanel)panel;
			iwsPanel.setIcomVolumeIcon(b);	
			
			// Decides local versus remote by comparing URIs, not nodes.
			if ( AppContext.instance().getLocalIws().getUri().equals(iwsUri) == true )
			{
				if ( b == true ) icomTransmitCounter++;
				else icomTransmitCounter--;
			}
			else
			{
				if ( b == true ) icomRecvCounter++;
				else 
				{
					icomRecvCounter--;
					SingleMethodActor actor = new SingleMethodActor(
							incFrame.getPatchUri(), iwsUri.toString(), "icom", iwsPanel);
		            actor.setStartMethodName("setIcomBarFlash");
		            actor.setStartParam(0, true);
		            actor.setStopMethodName("stopIcomBarFlash");
		            lastSpeaker.push(actor);	
				}
			}
		}
		else
		{
			ChannelPanel chanPanel = (ChannelPanel)panel;
			chanPanel.setIcomVolumeIcon(b);		
			
			if ( b == false )
			{
				icomRecvCounter--;
				SingleMethodActor actor = new SingleMethodActor(
						incFrame.getPatchUri(), iwsUri.toString(), "icom", chanPanel);
	            actor.setStartMethodName("setIcomBarFlash");
	            actor.setStartParam(0, true);
	            actor.setStopMethodName("stopIcomBarFlash");
	            incFrame.getIncidentsFrame().getLastSpeakerQueue();
	            lastSpeaker.push(actor);	
			}
			else
				icomRecvCounter++;
		}
	}
	
	/**
	 * The radio version of setIcomVolumeIcon. It uses the tx counters, the fixed name "radio" and
	 * the tx-bar flash methods, and follows the same branches.
	 */
	public void setTxVolumeIcon(boolean b, IwsUri iwsUri)
	{
		JPanel panel = getMemberHolderPanel().getPanelFromUri(iwsUri);
		if ( panel == null ) return;
		PriorityQueue lastSpeaker = incFrame.getIncidentsFrame().getLastSpeakerQueue();
        if ( b == true ) lastSpeaker.removeAll();

		if ( panel instanceof IwsPanel )
		{
			IwsPanel iwsPanel = (IwsPanel)panel;
			iwsPanel.setTxVolumeIcon(b);	
			// As in the intercom case, a matching URI counts as the local IWS and changes the
			// transmit counter.
			if ( AppContext.instance().getLocalIws().getUri().equals(iwsUri) == true )
			{
				if ( b == true ) txTransmitCounter++;
				else txTransmitCounter--;
			}
			else
			{
				if ( b == true ) txRecvCounter++;
				else 
				{
					txRecvCounter--;
					SingleMethodActor actor = new SingleMethodActor(
							incFrame.getPatchUri(), iwsUri.toString(), "radio", iwsPanel);
		            actor.setStartMethodName("setTxBarFlash");
		            actor.setStartParam(0, true);
		            actor.setStopMethodName("stopTxBarFlash");
		            lastSpeaker.push(actor);	
				}
			}
		}
		else
		{
			ChannelPanel chanPanel = (ChannelPanel)panel;
			chanPanel.setTxVolumeIcon(b);
			if ( b == false )
			{
				txRecvCounter--;
				SingleMethodActor actor = new SingleMethodActor(
						incFrame.getPatchUri(), iwsUri.toString(), "radio", chanPanel);
	            actor.setStartMethodName("setTxBarFlash");
	            actor.setStartParam(0, true);
	            actor.setStopMethodName("stopTxBarFlash");
	            lastSpeaker.push(actor);	
			}
			else
				txRecvCounter++;
		}
	}
	
	/**
	 * Each counter goes up on start and down on stop, so a positive value means at least one
	 * stream is still active. A stop with no matching start drives the counter below zero, and a
	 * later start then leaves it at zero.
	 */
	private int txRecvCounter;
	private int icomRecvCounter;
	private int txTransmitCounter;
	private int icomTransmitCounter;

	/**
	 * These are true only while the matching counter is above zero.
	 */
	public boolean isTxReceving() { return txRecvCounter > 0; }    
	public boolean isIcomReceving() { return icomRecvCounter > 0; }   
	public boolean isTxTransmitting() { return txTransmitCounter > 0; }  
	public boolean isIcomTransmitting() { return icomTransmitCounter > 0; }   

	/**
	 * Paints the normal background first, then draws the expanded or collapsed background image at
	 * the origin at its natural size.
	 */
	@Override
    public void paintComponent(Graphics g)
    {                
         super.paintComponent(g);
         // paint background image
         if ( clicks % 2 == 1 )
        	 g.drawImage(IwsImages.TOP_MEMBERS.getImage(), 0, 0, this);
         else
           g.drawImage(IwsImages.SM_MEMBERS.getImage(), 0, 0, this);
    }
	
	@Override
	public void setEnabled(boolean isEnabled) 
	{
		// Passes the enabled state on to the member list first. The arrow button and the invite
		// panel keep their own state.
		memberHolderPanel.setEnabled(isEnabled);
		super.setEnabled(isEnabled);
	}
}
