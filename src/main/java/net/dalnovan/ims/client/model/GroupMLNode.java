package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * A sub-agency group of endpoints; its id is the endpoints' group id.
 */
public class GroupMLNode extends AbstractMLNode {
	private String agency;

	public GroupMLNode(String id, IwsUri uri) {
		super(id, uri, NodeType.GROUP);
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}
}
