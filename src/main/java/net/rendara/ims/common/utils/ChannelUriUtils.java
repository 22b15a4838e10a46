/*
 * Builds a channel's URI from the agency alias and channel alias via makeURI.
 */
package net.rendara.ims.common.utils;

import net.rendara.ims.common.domain.Agency;
import net.rendara.ims.common.domain.Channel;

public class ChannelUriUtils extends UriUtils {

	public String getURI(Agency agency, Channel channel){
		return makeURI(agency.getAlias(), channel.getAlias());
	}

}
