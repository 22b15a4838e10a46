package net.dalnovan.ims.client.model;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.events.EndPointStatus;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An endpoint: an IWS (a workstation) or a resource (radio, phone, video...).
 * It keeps its place in the agency hierarchy (country, agencies, sub-agency
 * group, communities), its memberships of incidents, and flags telling which
 * of its properties the last update changed, until clearUpdates().
 */
public abstract class EndpointMLNode extends AbstractMLNode {
	private static Log logger = LogFactory.getLog(EndpointMLNode.class);


	private String agencyName;
	private String groupName;
	private String groupId;
	private String countryName;
	private ArrayList<Hierarchy> agencies;
	private List<String> communities;
	private List<String> shownCommunities;
	private String capability = "";
	private SecureState secureState = SecureState.INSECURE;
	private List<IncidentMember> memberships = new ArrayList<IncidentMember>();
	private List<ConduitNode> conduits = new ArrayList<ConduitNode>();

	private boolean agencyChanged;
	private boolean groupChanged;
	private boolean secureStateChanged;
	private boolean iconChanged;
	private boolean locationChanged;
	private boolean locationStateChanged;

	protected EndpointMLNode(String id, IwsUri uri, String iconIndex, NodeType type) {
		super(id, uri, type);
		super.setIconIndex(iconIndex);
	}

	protected EndpointMLNode(String id, IwsUri uri, NodeType type) {
		super(id, uri, type);
	}

	/** "Agency: Name", the form GuiUtils.removeStateNLocalityWhenNeeded() shortens */
	@Override
	public String getFormatedName() {
		if (StringUtils.isEmpty(agencyName)) {
			return getNaturalName();
		}
		return agencyName + ": " + getNaturalName();
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgnecyName(String agencyName) {
		if (!StringUtils.equals(this.agencyName, agencyName)) {
			this.agencyName = agencyName;
			agencyChanged = true;
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		if (!StringUtils.equals(this.groupName, groupName)) {
			this.groupName = groupName;
			groupChanged = true;
		}
	}

	/**
	 * @return the group id the server gave, else one built from agency and group name
	 */
	public String getGroupId() {
		if (StringUtils.isNotEmpty(groupId)) {
			return groupId;
		}
		return subAgencyGroupIdBuilder();
	}

	public void setGroupId(String groupId) {
		if (!StringUtils.equals(this.groupId, groupId)) {
			this.groupId = groupId;
			groupChanged = true;
		}
	}

	public boolean hasGroup() {
		return StringUtils.isNotEmpty(groupName);
	}

	/** "IWS/agency/group:*", the uri form of an IWS group */
	protected String subAgencyGroupIdBuilder() {
		if (getGroupName() == null) {
			return null;
		}
		StringBuilder idBuilder = new StringBuilder("IWS");
		idBuilder.append("/").append(getAgencyName());
		idBuilder.append("/").append(getGroupName());
		idBuilder.append(":*");
		return idBuilder.toString();
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/** @return the agency levels below the country, top first; null if there are none */
	public ArrayList<Hierarchy> getAgencies() {
		return agencies;
	}

	/**
	 * Takes the hierarchy levels of the endpoint; the first level is the
	 * country, the agencies are the levels below it.
	 */
	public void setAgencies(List<Hierarchy> levels) {
		ArrayList<Hierarchy> list = new ArrayList<Hierarchy>(levels);
		if (countryName != null && !list.isEmpty() && countryName.equals(list.get(0).getDisplayName())) {
			list.remove(0);
		}
		if (list.isEmpty()) {
			list = null;
		}
		if (list == null ? agencies != null : !list.equals(agencies)) {
			agencies = list;
			agencyChanged = true;
		}
	}

	/** @return the communities of the endpoint, null if it is in none */
	public List<String> getCommunities() {
		return communities;
	}

	public void addCommunity(String community) {
		if (communities == null) {
			communities = new ArrayList<String>();
		}
		if (!communities.contains(community)) {
			communities.add(community);
		}
	}

	public void clearCommunities() {
		communities = null;
	}

	/** the capabilities of the endpoint, blank separated ("talkgroup"...) */
	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		if (capability != null) {
			this.capability = capability;
		}
	}

	public void setSecureState(SecureState secureState) {
		if (secureState != null && this.secureState != secureState) {
			this.secureState = secureState;
			secureStateChanged = true;
		}
	}

	public boolean isSecure() {
		return SecureState.SECURE == secureState;
	}

	@Override
	public void setIconIndex(String iconIndex) {
		if (!StringUtils.equals(getIconIndex(), iconIndex)) {
			super.setIconIndex(iconIndex);
			iconChanged = true;
		}
	}

	/**
	 * The endpoint's icon by its index ("iws000.png", "rnic001.png"...), with the
	 * lock beside it when the endpoint is secured.
	 */
	@Override
	public Icon getIcon() {
		ImageIcon icon = null;
		try {
			icon = GuiUtils.getIconUsingIconIndex(getIconIndex(), this);
		} catch (FileNotFoundException e) {
			logger.info(e.getMessage());
		}
		return isSecure() ? GuiUtils.combineIcons(IwsImages.SM_SECURE, icon) : icon;
	}

	/**
	 * A new location that is valid where the old was not (or the reverse)
	 * changes how the endpoint shows; any other move only moves its pin.
	 */
	@Override
	public void setLocation(Location location) {
		Location old = getLocation();
		if (old == null ? location == null : old.equals(location)) {
			return;
		}
		boolean wasValid = old != null && old.isValidLatLong();
		boolean isValid = location != null && location.isValidLatLong();
		super.setLocation(location);
		locationChanged = true;
		if (wasValid != isValid) {
			locationStateChanged = true;
		}
	}

	public boolean hasAgencyChanged() {
		return agencyChanged;
	}

	public boolean hasGroupChanged() {
		return groupChanged;
	}

	/** @return whether the communities differ from those of the last clearUpdates() */
	public boolean hasCommunityChanged() {
		return communities == null ? shownCommunities != null : !communities.equals(shownCommunities);
	}

	public boolean hasSecureStateChanged() {
		return secureStateChanged;
	}

	public boolean hasIconChanged() {
		return iconChanged;
	}

	public boolean hasLocationChanged() {
		return locationChanged;
	}

	public boolean hasLocationStateChange() {
		return locationStateChanged;
	}

	/** Forgets what the last update changed, once the lists have shown it. */
	public void clearUpdates() {
		clearStateChange();
		agencyChanged = false;
		groupChanged = false;
		shownCommunities = communities == null ? null : new ArrayList<String>(communities);
		secureStateChanged = false;
		iconChanged = false;
		locationChanged = false;
		locationStateChanged = false;
	}

	public synchronized void addIncidentMember(IncidentMember member) {
		removeIncidentMember(member.getIncident().getId());
		memberships.add(member);
	}

	/** @return the membership of this endpoint in the incident, null if none */
	public synchronized IncidentMember getIncidentMember(IncidentMLNode incident) {
		for (IncidentMember member : memberships) {
			if (member.getIncident().equals(incident)) {
				return member;
			}
		}
		return null;
	}

	public synchronized void removeIncidentMember(String incidentId) {
		for (IncidentMember member : memberships) {
			if (member.getIncident().getId().equals(incidentId)) {
				memberships.remove(member);
				return;
			}
		}
	}

	public synchronized List<IncidentMLNode> getParticipatedIncidents() {
		List<IncidentMLNode> list = new ArrayList<IncidentMLNode>();
		for (IncidentMember member : memberships) {
			list.add(member.getIncident());
		}
		return list;
	}

	/** Takes name, state, icon, security and capability from an IMS endpoint status. */
	public void setEndpointInfo(EndPointStatus status) {
		if (status.getAlias() != null) {
			setName(status.getAlias());
		}
		if (status.getUpStatus() == 1) {
			setAlive();
		} else {
			setDownState();
		}
		if (status.getIcon_index() != null) {
			setIconIndex(status.getIcon_index());
		}
		setSecureState(status.getSecurity_status() == EndPointStatus.SECURE ? SecureState.SECURE : SecureState.INSECURE);
		if (status.getCapability() != null) {
			setCapability(status.getCapability());
		}
	}

	/** Records that the endpoint is in the patch (IMS conduit). */
	public synchronized void addConduitNode(ConduitNode conduit) {
		if (!conduits.contains(conduit)) {
			conduits.add(conduit);
		}
	}

	public synchronized void removeCondiutNode(ConduitNode conduit) throws MLNodeNotExistException {
		if (!conduits.remove(conduit)) {
			throw new MLNodeNotExistException("Conduit " + conduit.getId() + " is not on " + getId());
		}
	}

	public synchronized List<IwsUri> getAllConduitUri() {
		List<IwsUri> list = new ArrayList<IwsUri>();
		for (ConduitNode conduit : conduits) {
			if (conduit.getUri() != null) {
				list.add(conduit.getUri());
			}
		}
		return list;
	}

	@Override
	public void dispose() {
		super.dispose();
		memberships.clear();
		conduits.clear();
	}
}
