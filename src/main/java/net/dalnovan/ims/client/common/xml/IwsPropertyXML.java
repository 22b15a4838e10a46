/*
 * Names the elements and attributes of an XML properties document: an endpoint list with its
 * entries, parent groups, separators, expand states, configuration and criteria. It adds only
 * constants and inherits MLXMLBase's append helpers.
 */
package net.dalnovan.ims.client.common.xml;

public class IwsPropertyXML extends MLXMLBase {

	public static final String IWS_PROPERTIES = "IWSProperties";
	public static final String ENDPOINT_LIST = "Endpoint_List";
	public static final String ID = "Id";
	public static final String PARENT_GROUP = "ParentGroup";
	public static final String URI = "Uri";
	public static final String TYPE = "Type";
	public static final String ENTRY = "Entry";
	public static final String TIME_STAMP = "Timestamp";
	public static final String IS_EXPAND = "IsExpand";
	public static final String HSEPERATOR = "EPList_HSeperator";
	public static final String VSEPERATOR = "EPList_VSeperator";
	/**
	 * Lowercase like ATTR_TIME and ATTR_VERSION, unlike the capitalised names around them.
	 */
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String CONFIG = "Config";
	public static final String CRITERIA = "Criteria";
	public static final String CRITERION = "Criterion";
	public static final String CRITERION_OPERATOR = "CriterionOperator";
	public static final String CRITERION_TYPE = "CriterionType";
	public static final String NEGATIVE_CRITERION = "Neg_Criterion";
	public static final String ATTR_TIME = "time";
	
	public static final String EXPAND_STATES = "Expand_States";
	
	public static final String ATTR_VERSION = "version";

	/**
	 * Private, so only the static constants are used.
	 */
	private IwsPropertyXML() {
	}
}
