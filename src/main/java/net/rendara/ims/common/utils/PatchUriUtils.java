/*
 * Builds a patch's URI from the IMS alias and patch alias via makeURI.
 */
package net.rendara.ims.common.utils;

import net.rendara.ims.common.domain.IMS;
import net.rendara.ims.common.domain.Patch;

public class PatchUriUtils extends UriUtils {

	public String getURI(IMS ims, Patch patch){
		return makeURI(ims.getAlias(), patch.getAlias());
	}

}
