package net.dalnovan.ims.client.model;

import java.util.ArrayList;
import java.util.List;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * An incident (or talk group, an incident of type TALKGROUP). Its children are
 * the member endpoints; it also holds the incident's conduits. AppContext uses
 * one as the holder of the global conduits.
 */
public class IncidentMLNode extends AbstractMLNode {
	private List<ConduitNode> conduits = new ArrayList<ConduitNode>();
	private String originatedIws;
	private String agency;
	private SecureState secureState = SecureState.INSECURE;
	private boolean talkgroup;
	private boolean managedTalkgroup;

	public IncidentMLNode(String id, IwsUri uri, NodeType type) {
		super(id, uri, type);
		talkgroup = NodeType.TALKGROUP == type;
	}

	public List<ConduitNode> getAllConduits() {
		return conduits;
	}

	public synchronized void addConduit(ConduitNode conduit) {
		if (conduit != null && !conduits.contains(conduit)) {
			conduits.add(conduit);
		}
	}

	public synchronized boolean hasConduit(ConduitNode conduit) {
		return conduits.contains(conduit);
	}

	/** @return the conduit with the name, null if the incident has none */
	public synchronized ConduitNode getConduitByName(String name) {
		for (ConduitNode conduit : conduits) {
			if (conduit.getName() != null && conduit.getName().equals(name)) {
				return conduit;
			}
		}
		return null;
	}

	public synchronized void removeCondiut(ConduitNode conduit) {
		conduits.remove(conduit);
	}

	/** the name of the IWS that created the incident */
	public String getOriginatedIws() {
		return originatedIws;
	}

	public void setOriginatedIws(String originatedIws) {
		this.originatedIws = originatedIws;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public void setSecureState(SecureState secureState) {
		this.secureState = secureState;
	}

	public boolean isSecure() {
		return SecureState.SECURE == secureState;
	}

	public boolean isTalkgroup() {
		return talkgroup;
	}

	public void setTalkgroup(boolean talkgroup) {
		this.talkgroup = talkgroup;
	}

	/** a managed talk group is set up on the TIM server; its members can't be removed here */
	public boolean isManagedTalkgroup() {
		return managedTalkgroup;
	}

	public void setManagedTalkgroup(boolean managedTalkgroup) {
		this.managedTalkgroup = managedTalkgroup;
	}

	/** Ends the memberships of the members and drops members and conduits. */
	@Override
	public void dispose() {
		for (MLNode member : new ArrayList<MLNode>(getChildren())) {
			if (member instanceof EndpointMLNode) {
				((EndpointMLNode) member).removeIncidentMember(getId());
			}
		}
		super.dispose();
		conduits.clear();
	}
}
