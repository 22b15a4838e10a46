/*
 * Builds an IMS URI, passing its alias to makeURI twice.
 */
package net.rendara.ims.common.utils;

import net.rendara.ims.common.domain.IMS;

public class ImsUriUtils extends UriUtils {

	public String getURI(IMS ims){
		return makeURI(ims.getAlias(), ims.getAlias());
	}

}
