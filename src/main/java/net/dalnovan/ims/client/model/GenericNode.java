package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * A node that only groups others: a community, or a plain group.
 */
public class GenericNode extends AbstractMLNode {

	public GenericNode(String id, IwsUri uri, NodeType type) {
		super(id, uri, type);
	}
}
