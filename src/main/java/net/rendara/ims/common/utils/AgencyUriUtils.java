/*
 * Builds an agency's URI from the IMS alias and agency alias via makeURI.
 */
package net.rendara.ims.common.utils;

import net.rendara.ims.common.domain.Agency;
import net.rendara.ims.common.domain.IMS;

public class AgencyUriUtils extends UriUtils {

	public String getURI(IMS ims, Agency agency){
		return makeURI(ims.getAlias(), agency.getAlias());
	}

}
