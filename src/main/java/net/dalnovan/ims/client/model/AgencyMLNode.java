package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * An agency (or one level of an agency hierarchy) grouping endpoints and
 * sub-agency groups in the endpoint lists.
 */
public class AgencyMLNode extends AbstractMLNode {

	public AgencyMLNode(String id, IwsUri uri) {
		super(id, uri, NodeType.AGENCY);
	}
}
