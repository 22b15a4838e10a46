/*
 * Shows the members of one incident as a column of rows, each an IwsPanel or a ChannelPanel, and
 * keeps the shared members list in step with the Swing children of this panel. Every add or remove
 * changes the list, then calls reorderPanels, which takes all children out, puts the list in
 * display order and adds them back with row indexes that follow that order. The panel reports its
 * height as member count times a fixed row height, and that value sizes the holder, the parent
 * MembersPanel and the incident frame's redraws. After each change the incident frame's desktop is
 * resized.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.model.node.ChannelNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the IwsPanel and ChannelPanel members of an incident and lays them out
 * in a single column.
 */
public class MemberHolderPanel extends JPanel
{
	/**
	 * Not final, so removeMemberPanels can recreate the logger when it finds it null.
	 */
	private static Log log = LogFactory.getLog(MemberHolderPanel.class);

	/**
	 * Cleared by dispose; the add, remove and reinit methods reach the incident frame through it,
	 * so they need a live parent.
	 */
	private MembersPanel membersPanel;
	/**
	 * Raw list of JPanel rows; its order is the display order after reorderPanels, and it serves
	 * as the lock for adds, removes and the lookups that synchronize on it.
	 */
	private List members;

	private static int PANEL_WIDTH = 265;
	/**
	 * Row height per member; getHeight multiplies it by the member count, for example 4 members
	 * give 100.
	 */
	private static int PANEL_HEIGHT = 25;

	/**
	 * Incident node, read for the talkgroup flags that decide the remove button and the IwsPanel
	 * mode.
	 */
	private IncidentMLNode incidentMLNode;

	public MemberHolderPanel(MembersPanel panel, IncidentFrame incidentFrame)
	{
		this.incidentMLNode = incidentFrame.getMLNode();
		this.membersPanel = panel;

		members = new ArrayList();

		initGUI();	
	}

	/**
	 * Empties the list under its lock and drops the parent, layout and transfer handler; child
	 * components are not removed here.
	 */
	public void dispose() {

		if (this.members != null)
		{
			synchronized(members)
			{
				this.members.clear();
			}
		}
		this.membersPanel = null;
		this.setLayout(null);
		this.setTransferHandler(null);
	}

	private void initGUI()
	{
		// Exceptions are printed rather than thrown, so construction goes on with whatever was
		// already set.
		try
		{		
			GridBagLayout thisLayout = new GridBagLayout();
			this.setLayout(thisLayout);

			this.setBackground(new Color(132, 132, 132));
			this.setTransferHandler(ChannelTransferHandler.getInstance());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addChannelPanel(ChannelNode channel, IwsUri uri, boolean patchAcceptedFlag)
	{
		// With no channel given, builds a ChannelNode from the uri, using the uri tag as both
		// alias and name.
		if (channel == null)
		{
			String endPtAlias = null;
			String endPtName = uri.getUriTag();
			endPtAlias = endPtName;

			channel = new ChannelNode(endPtAlias, endPtName, uri, false);
		}


		ChannelPanel chanPanel = new ChannelPanel(this, channel, uri, patchAcceptedFlag);
		chanPanel.updateIconAndLabel();

		synchronized(members)
		{
			members.add(chanPanel);
		}

		// getHeight is overridden to count members, so this size already includes the new row.
		this.setPreferredSize(new java.awt.Dimension(PANEL_WIDTH, this.getHeight()));
		this.setBounds(this.getX(), this.getY(), PANEL_WIDTH, this.getHeight());


		// Unlike addMemberPanel, redraws even for the first member whenever the frame is shown and
		// not minimized.
		if(!membersPanel.getIncFrame().isMinimized() && this.isVisible())
		{
			membersPanel.getIncFrame().redraw(true, PANEL_HEIGHT);
		}

		// The remove button is off when the local agency name is null (logged as an error), on
		// only when the uri scope matches that agency and the incident exists and is not a managed
		// talkgroup, and off in every other case.
		String agencyStr = AppContext.instance().getLocalIws().getAgencyName();	
		if (agencyStr == null)
		{
			log.error("\nIwsAgencyTreeModel instance returned a null agency node for " +
					"getCurrentAgency.\nAttempting to add resource panel for Resrouce " + channel.getUri() + "." +
					"\nAdded channel panel for the Channel with the 'remove button (x)' disabled.");
			chanPanel.setEnableXButton(false);
		}
		else if ( agencyStr.equals(uri.getUriScope()) && incidentMLNode != null && !incidentMLNode.isManagedTalkgroup())
		{
			// the remove button is only enabled for channels of our own agency
			chanPanel.setEnableXButton(true);
		}
		else
		{
			chanPanel.setEnableXButton(false);
		}                	

		// The row index given here is temporary; reorderPanels removes and re-adds every row with
		// fresh indexes.
		this.add(chanPanel, new GridBagConstraints(0, members.size(), 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
				0, 0));     

		reorderPanels();

		membersPanel.getIncFrame().getIncidentsFrame().resizeDeskTop();
	}

	/**
	 * An IWS node becomes an IwsPanel; any other node type is cast to ResourceMLNode, so non-IWS
	 * endpoints must be resources.
	 */
	public void addMemberPanel(EndpointMLNode epNode, boolean iwsPatchAccepted, IwsUri uri)
	{
		JPanel panel = null;
		if (MLNode.NodeType.IWS == epNode.getNodeType())
		{
			panel = new IwsPanel(this, epNode, iwsPatchAccepted, uri, incidentMLNode.isTalkgroup());
			((IwsPanel) panel).updateIconAndLabel();
		}
		else
		{
			panel = new ChannelPanel(this, (ResourceMLNode) epNode, iwsPatchAccepted, uri);
			((ChannelPanel) panel).updateIconAndLabel();
		}

		synchronized(members)
		{
			members.add(panel);
		}

		this.setPreferredSize(new java.awt.Dimension(PANEL_WIDTH, this.getHeight()));
		this.setBounds(this.getX(), this.getY(), PANEL_WIDTH, this.getHeight());

		// Skips the frame redraw when this is the first member, so a size of 1 adds no extra row
		// height.
		if ((members.size() != 1) && !membersPanel.getIncFrame().isMinimized() && this.isVisible())
		{
			membersPanel.getIncFrame().redraw(true, PANEL_HEIGHT);
		}

		this.add(panel, new GridBagConstraints(0, members.size(), 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		reorderPanels();
		// Registers the node with the incident frame; removeEndpoint undoes this by node id.
		membersPanel.getIncFrame().addMemberToMap(epNode);			
		membersPanel.getIncFrame().getIncidentsFrame().resizeDeskTop();
	}

	public void removeEndpoint(final MLNode mlNode)
	{
		// Looks up by node equality; a missing member is only logged.
		JPanel panel = this.getPanelFromMLNode(mlNode);

		if (panel == null)
		{
			log.warn("Member is not found for: " + mlNode.getName());
			return;
		}

		// List and container are both changed under the list lock so lookups do not see a row that
		// is half removed.
		synchronized(members)
		{
			members.remove(panel);
			this.remove(panel);
		}

		// Only ChannelPanels are disposed when taken out.
		if (panel instanceof ChannelPanel)
		{
			((ChannelPanel) panel).dispose();
		}

		this.reinit();

		membersPanel.getIncFrame().removeMemberFromMap(mlNode.getId());
		membersPanel.getIncFrame().getIncidentsFrame().resizeDeskTop();
	}

	/**
	 * Removes by uri and, unlike removeEndpoint, leaves the incident frame's member map as it is.
	 */
	public void removeEndPointPanel(IwsUri uri)
	{
		JPanel memberPanel = getPanelFromUri(uri);

		if (memberPanel == null)
		{
			log.warn("\nNo EndPoint Panel found for Uri " + uri.toString());
			return;
		}

		synchronized(members)
		{
			this.remove(memberPanel);
			members.remove(memberPanel);

			IwsMLNode localIws = AppContext.instance().getLocalIws();
			// When the removed uri equals the local IWS uri, the frame is marked as no longer a
			// member of the incident.
			if (localIws.getUri().equals(uri))
			{
				// the local IWS was removed from the incident
				membersPanel.getIncFrame().setIsAMember(false);
			}
		}

		if (memberPanel instanceof ChannelPanel)
		{
			((ChannelPanel) memberPanel).dispose();
		}

		this.reinit();

		membersPanel.getIncFrame().getIncidentsFrame().resizeDeskTop();
	}

	public void reinit()
	{
		this.setPreferredSize(new java.awt.Dimension(PANEL_WIDTH, this.getHeight()));

		this.reorderPanels();

		// Only when the parent is taller than one row is its preferred height set to this holder's
		// height plus two rows, for example 3 members give 75 + 50 = 125.
		if (membersPanel.getHeight() > PANEL_HEIGHT)
		{
			membersPanel.setPreferredSize(new Dimension(
					membersPanel.getWidth(), 
					this.getHeight() + 2 * PANEL_HEIGHT));

			if (!membersPanel.getIncFrame().isMinimized())
			{
				membersPanel.getIncFrame().redraw(false, PANEL_HEIGHT);
			}
		}

		this.revalidate();
	}

	public void setMemberAcceptedStatus(EndpointMLNode mlNode, boolean isAccepted)
	{
		// The cast relies on the node type matching the panel kind that was added for it; node
		// types other than IWS and RESOURCE are ignored.
		if (MLNode.NodeType.IWS == mlNode.getNodeType())
		{
			IwsPanel panel = (IwsPanel) this.getPanelFromMLNode(mlNode);
			if (panel != null)
			{
				panel.setPatchAcceptedFlag(isAccepted);
			}
		}
		else if (MLNode.NodeType.RESOURCE == mlNode.getNodeType())
		{
			ChannelPanel panel = (ChannelPanel) this.getPanelFromMLNode(mlNode);
			if (panel != null)
			{
				panel.setPatchAcceptedFlag(isAccepted);
				panel.updateTooltip();
			}
		}
	}	

	/**
	 * Sets the patchAcceptedFlag for the end point member.
	 * End point member can either be an IWS or a Resource (ie Channel).
	 * If not found, meaning the iterated members list doesnt have the endpoint member,
	 * then logs a warn message indicating as such.
	 * 
	 * @param uri type of Uri (IwsUri) for the End Point member whose accepted flag needs changing.
	 * @param flagSetting true if setting the accepted flag to true, false otherwise.
	 */
	public void setEndPointPanelAcceptedFlag (IwsUri uri, boolean flagSetting)
	{
		// Panel kind is chosen by the uri type string; any type other than "IWS" or "CHAN" is
		// ignored without a log.
		if (uri.getUriType().equals("IWS"))
		{
			IwsPanel iPanel = (IwsPanel) getPanelFromUri(uri);
			if (iPanel == null)
			{
				log.warn("No IWS Panel found for " + uri);
				return;
			}
			iPanel.setPatchAcceptedFlag(flagSetting);
		}
		else if (uri.getUriType().equals("CHAN"))
		{
			ChannelPanel cPanel = (ChannelPanel) getPanelFromUri(uri);
			if (cPanel == null)
			{
				log.warn("No Channel Panel found for " + uri);
				return;
			}
			cPanel.setPatchAcceptedFlag(flagSetting);
		}
	}

	public boolean isExist(MLNode node)
	{
		// Returns true at the first row whose node equals the argument; rows of other kinds are
		// skipped.
		boolean ret = false;
		synchronized(members)
		{
			Iterator i = members.iterator();
			while(i.hasNext())
			{
				JPanel panel = (JPanel) i.next();
				if (panel instanceof ChannelPanel)
				{
					ChannelPanel cPanel = (ChannelPanel) panel;
					if (cPanel.getMLNode().equals(node))
					{
						ret = true;
						break;
					}
				}
				else if (panel instanceof IwsPanel)
				{
					IwsPanel iPanel = (IwsPanel) panel;
					if (iPanel.getMLNode().equals(node))
					{
						ret = true;
						break;
					}
				}      
			}
		}
		return ret;
	}

	/**
	 * Looks through the already existing resources to determine if this one at hand exists.
	 * @param uri
	 * @return true if resource already exists, false otherwise.
	 */
	public boolean alreadyExists(IwsUri uri)
	{
		// First match wins, checking both row kinds against the uri.
		Collection c = Collections.synchronizedCollection(members);
		synchronized (c)
		{
			Iterator i = c.iterator();

			while (i.hasNext())
			{
				JPanel panel = (JPanel) i.next();
				if (panel instanceof ChannelPanel)
				{
					ChannelPanel cPanel = (ChannelPanel) panel;
					if (cPanel.getUri().equals(uri))
					{
						return true;
					}
				}
				if (panel instanceof IwsPanel)
				{
					IwsPanel iPanel = (IwsPanel) panel;
					if (iPanel.getUri().equals(uri))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Loops through the members, to get the Panel for the given Uri.
	 * Returns null if not found.
	 * 
	 * @param uri type of Uri (IwsUri) for the panel being queried.
	 * @return the panel for the given Uri
	 */
	public JPanel getPanelFromUri(IwsUri uri)
	{
		// Returns the first row whose uri equals the argument, logging any row that is neither
		// kind.
		Collection c = Collections.synchronizedCollection(members);
		synchronized (c)
		{
			for (Iterator i = c.iterator(); i.hasNext(); )
			{
				JPanel panel = (JPanel) i.next();
				if (panel instanceof ChannelPanel)
				{
					ChannelPanel chanPanel = (ChannelPanel) panel;
					if (chanPanel.getUri().equals(uri))
					{
						return panel;
					}
				}
				else if (panel instanceof IwsPanel)
				{
					IwsPanel iwsPanel = (IwsPanel) panel;
					if (iwsPanel.getUri().equals(uri))
					{
						return panel;
					}
				}
				else
				{
					log.warn("Panel in Members Panel for Incident not of IwsPanel or ChannelPanel type");
				}
			}
		}
		return null;
	}

	public JPanel getPanelFromMLNode(MLNode node)
	{
		JPanel ret = null;
		synchronized(members)
		{            
			Iterator i = members.iterator();
			while(i.hasNext())
			{
				JPanel panel = (JPanel) i.next();
				if (panel instanceof ChannelPanel)
				{
					ChannelPanel chanPanel = (ChannelPanel) panel;
					// A ChannelPanel may hold no node, and such rows are skipped instead of
					// compared.
					if (chanPanel.getMLNode() != null && chanPanel.getMLNode().equals(node))
					{
						ret = chanPanel;
						break;
					}
				}
				else if (panel instanceof IwsPanel)
				{
					IwsPanel iwsPanel = (IwsPanel) panel;
					if (iwsPanel.getMLNode().equals(node))
					{
						ret = iwsPanel;
						break;
					}
				}
				else
				{
					log.warn("Panel in Members Panel for Incident not of IwsPanel or ChannelPanel type");
				}
			}	
		}
		return ret;
	}

	public MembersPanel getMembersPanel()
	{
		return membersPanel;
	}

	/**
	 * Derived from the member count, not from the laid-out size; reinit and the sizing calls rely
	 * on this.
	 */
	@Override
	public int getHeight()
	{
		return members.size() * PANEL_HEIGHT;
	}

	public int getNumPanels()
	{
		return members.size();
	}

	// Re-order member panels: local IWS first, then our agency's panels, then the rest sorted
	private void reorderPanels()
	{
		// Order trace: sorted [A,B,C,D] with own-agency rows [B,D], reversed to [D,B]; moving D
		// then B to the front gives [B,D,A,C], so own-agency rows keep their sorted order at the
		// top. The local IWS row is then moved to index 0. Sorting uses the rows' natural
		// ordering, so every member must be comparable to the others.
		removeMemberPanels();
		Collections.sort(getMembers());

		List ourPanels = getPanelsInOurAgency();
		Collections.reverse(ourPanels);

		for(int i = 0; i < ourPanels.size(); i++)
		{
			Object panel = ourPanels.get(i);
			getMembers().remove(panel);
			getMembers().add(0, panel);
		}	

		IwsMLNode lcoalIws = AppContext.instance().getLocalIws();
		JPanel panel = getPanelFromMLNode(lcoalIws);
		if (panel != null)
		{
			getMembers().remove(panel);
			getMembers().add(0, panel);
		}

		addMemberPanels();
	}

	private List getPanelsInOurAgency()
	{
		ArrayList ourPanels = new ArrayList();
		IwsMLNode localIws = AppContext.instance().getLocalIws();
		Collection c = Collections.synchronizedCollection(members);
		synchronized (c)
		{
			Iterator i = c.iterator();

			while (i.hasNext())
			{
				JPanel panel = (JPanel) i.next();
				if (panel instanceof ChannelPanel)
				{
					ChannelPanel cPanel = (ChannelPanel) panel;
					// A row belongs to our agency when its uri scope equals the local IWS agency
					// name.
					if (cPanel.getUri().getUriScope().equals(localIws.getAgencyName()))
					{
						ourPanels.add(cPanel);
					}
				}
				if (panel instanceof IwsPanel)
				{
					IwsPanel iPanel = (IwsPanel) panel;
					if (iPanel.getUri().getUriScope().equals(localIws.getAgencyName()))
					{
						ourPanels.add(iPanel);
					}
				}
			}
		}
		return ourPanels;
	}

	private void addMemberPanels()
	{
		// Row index k starts at 0 and follows list order, so the layout matches the list after
		// sorting.
		int k = 0;
		Collection c = Collections.synchronizedCollection(getMembers());
		synchronized(c)
		{
			Iterator i = c.iterator();
			while (i.hasNext())
			{
				JPanel panel = (JPanel) i.next();
				this.add(panel, new GridBagConstraints(0, k, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				k++;
			}
		}
	}

	private void removeMemberPanels()
	{
		Collection c = Collections.synchronizedCollection(getMembers());
		synchronized (c)
		{
			for (Iterator i = c.iterator(); i.hasNext(); )
			{
				try
				{
					// A NullPointerException on any single row is swallowed, so the loop goes on
					// to take out the rest.
					JPanel panel = (JPanel) i.next();
					this.remove(panel);
										
					if (panel != null)
					{
					    if (log == null) // if remove after the class has been disposed
					        log = LogFactory.getLog(MemberHolderPanel.class);
					    
						log.debug("Removed member holder = " + panel);
					}
				}
				catch (NullPointerException npe) {}
			}
		}
	}

	public List getMembers() {
		return members;
	}
	
	@Override
	public void setEnabled (boolean isEnabled)
    {
		// Enables or disables each member row before this panel itself; the list is iterated
		// without taking its lock.
		List members = this.getMembers();

		for(Iterator iterator = members.iterator(); iterator.hasNext();)
		{
			JPanel panel = (JPanel) iterator.next();	
			panel.setEnabled(isEnabled);			
		}		
		
		super.setEnabled(isEnabled);
    }
}
