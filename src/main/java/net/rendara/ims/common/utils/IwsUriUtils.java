/*
 * Builds and inspects IWS URIs. It makes an agency/IWS URI via makeURI, turns colon-separated
 * incident names into patch URIs, and rebuilds incident ids from a URI's type, scope and group. It
 * also tests whether a tag ends in the radio or intercom patch suffix.
 */
package net.rendara.ims.common.utils;

import java.util.regex.Pattern;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;
import net.rendara.ims.common.domain.Agency;
import net.rendara.ims.common.domain.IWS;

public class IwsUriUtils extends UriUtils {

	public static final String RADIO_PATCH = "radio";

	public static final String INTERCOME_PATCH = "icom";

	public String getURI(Agency agency, IWS iws){
		return makeURI(agency.getAlias(), iws.getAlias());
	}

	/**
	 * Needs at least three colon-separated tokens, and any after the third are dropped. For
	 * "a:b:c" and "radio" it builds "PATCH/a:b/c:radio", while fewer tokens throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IwsUri getURIFromIncidentName(String incidentName, String patch) throws InvalidURIException {
		String[] tokens = incidentName.split(":");
		StringBuffer strBuff = new StringBuffer("PATCH/");
		strBuff.append(tokens[0]).append(":").append(tokens[1]);
		strBuff.append("/").append(tokens[2]).append(":");
		strBuff.append(patch);

		return new IwsUri(strBuff.toString());
	}

	public static String getIncidentIdFromUri(IwsUri uri){

		StringBuffer buff = new StringBuffer();
		buff.append(uri.getUriType()).append("/").append(uri.getUriScope());
		buff.append("/").append(uri.getGroupFromIwsGroupTag());
		return buff.toString();
	}

	/**
	 * Pattern.matches must match the whole tag, so the tag has to end in ":radio"; the intercom
	 * check works the same way with ":icom".
	 */
	public static boolean isRadioPatch(IwsUri patchURI) {
		return Pattern.matches(".*:"+RADIO_PATCH, patchURI.getUriTag());

	}

	public static boolean isIcomPatch(IwsUri patchURI) {
		return Pattern.matches(".*:"+INTERCOME_PATCH, patchURI.getUriTag());
	}

	/**
	 * Works on the clone of the given URI, and only when that URI belongs to an IWS group is the
	 * clone's tag replaced with the tag taken from the group tag.
	 */
	public static IwsUri stripGroupNameFromURI(IwsUri aUri) {
		if (aUri == null)
			return null;
		IwsUri uri = aUri.clone();
		if(aUri.belongsToIwsGroup()){
			uri.setUriTag(aUri.getTagFromIwsGroupTag());
		}
		return uri;
	}
}
