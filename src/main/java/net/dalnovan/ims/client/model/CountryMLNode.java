package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * The top level (Level1) of the agency hierarchy.
 */
public class CountryMLNode extends AbstractMLNode {

	public CountryMLNode(String id, IwsUri uri) {
		super(id, uri, NodeType.COUNTRY);
	}
}
