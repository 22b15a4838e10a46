/*
 * Shared constants for the client: toolbar button size, feature switches, fixed ids, tree root
 * labels, URI separators and type names, endpoint status flags, a channel node colour, log event
 * codes and log file size and count limits.
 */
package net.rendara.ims.client.iws.common;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Interface to hold constants that are currently used in IMS.
 */
public interface IwsConstant {
	
	public static final Dimension TOOLBAR_BTN_DIM = new Dimension( 80, 46 );
	public static final boolean   USING_SERVER = false;
	
	public static final boolean   APP_DEMO = false;
	
	public static final int		  CURRENT_AGENCY_ID = 12345;
	
	public static final String    PATCH_TREE_ROOT_NAME = "Patches";
	public static final String    AGENCY_TREE_ROOT_NAME = "Agencies";
	public static final String    CHANNEL_TREE_ROOT_NAME = "Channels";
	public static final String	  NODE_CACHE_MANAGER_ROOT_NAME = "Node Cache Manager";
	/**
	 * Match the separators IwsUri splits on: "/" divides type, scope and tag, and ":" divides a
	 * group tag such as group:id.
	 */
	public static final String    URI_SPLIT_TOKEN = "/";
	public static final String	  URI_SUB_SPLIT_TOKEN = ":";
	public static final String	  URI_TYPE_IWS = "IWS";
	public static final String	  URI_TYPE_CHAN = "CHAN";
	public static final String	  URI_TYPE_PATCH = "PATCH";
	/**
	 * Single-letter flags marking an endpoint as accepted or invited.
	 */
	public static final String	  END_PT_ACCEPTED_FLAG = "a";
	public static final String	  END_PT_INVITED_FLAG = "i";

	
	public static final Color     CHANNEL_NODE_COLOR = new Color( 99, 140, 206 );             
	
	public static final int 	  MY_AGENCY_ID = 4;
	public static final int 	  MY_IMS_ID = 0;


	//Log codes ...
	public static final int		LOG_EVENT_SEND_TO_DB		= 1;
	/**
	 * Log event codes run from 1 to 6, each value distinct.
	 */
	public static final int		LOG_EVENT_SEND_TO_IMSAPP	= 2;
	public static final int		LOG_EVENT_RECEIVED      	= 3;
	public static final int		LOG_EVENT_WARNING       	= 4;
	public static final int		LOG_EVENT_ERROR				= 5;
	public static final int		LOG_INFO					= 6;
	
	//For logging file size limit and count
	public static final int LOG_FILE_SIZE_LIMIT               = 5000000;
	public static final int LOG_FILE_COUNT                    = 3;
}
