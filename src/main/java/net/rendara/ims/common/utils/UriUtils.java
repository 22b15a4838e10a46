package net.rendara.ims.common.utils;

import net.rendara.ims.client.iws.common.IwsUri;

/**
 * Base of the URI helpers: joins the scope and tag parts of an IMS URI.
 */
public class UriUtils {

	protected String makeURI(String scope, String tag) {
		return scope + IwsUri.TOKEN + tag;
	}

}
