/*
 * Holds shared string constants, separator characters and URI type tokens; the private constructor
 * keeps the class from being instantiated.
 */
package net.dalnovan.ims.client.common.resources;

/**
 * Constant class for URI
 *
 */
public class URIConstants {
	
	public static final String COLON = ":";
	public static final String F_SLASH = "/";
	public static final String SPACE = " ";
	
	public static final String URI_TYPE_IWS = "IWS";
	public static final String URI_TYPE_CHAN = "CHAN";
	public static final String URI_TYPE_PATCH = "PATCH";
	
	private URIConstants() {
	}
}
