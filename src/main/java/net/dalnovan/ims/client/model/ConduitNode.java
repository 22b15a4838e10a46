package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * A conduit of an incident (radio, icom, text messages, files, video...) or a
 * global one. Its children are the members that use it. The flow is what the
 * server says of it: a SIP uri for a global audio conduit, the drop zone of a
 * file conduit.
 */
public class ConduitNode extends AbstractMLNode {
	private ConduitKindType kindType = ConduitKindType.UNKNOWN;
	private String flow;
	private String incidentId;

	public ConduitNode(String id, IwsUri uri) {
		super(id, uri, NodeType.CONDUIT);
	}

	public ConduitKindType getType() {
		return kindType;
	}

	public void setKindType(ConduitKindType kindType) {
		this.kindType = kindType;
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public void setIncidentId(String incidentId) {
		this.incidentId = incidentId;
	}
}
