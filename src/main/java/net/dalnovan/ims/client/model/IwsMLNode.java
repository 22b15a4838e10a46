package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * A workstation endpoint (IWS); the local one is AppContext's local IWS.
 */
public class IwsMLNode extends EndpointMLNode {

	public IwsMLNode(String id, IwsUri uri, String iconIndex) {
		super(id, uri, iconIndex, NodeType.IWS);
	}

	public IwsMLNode(String id, IwsUri uri) {
		super(id, uri, NodeType.IWS);
	}
}
