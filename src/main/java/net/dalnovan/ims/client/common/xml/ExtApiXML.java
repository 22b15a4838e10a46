/*
 * Collects, as string constants, the exact names used in the external API's XML messages. These
 * are message names, the element and attribute names inside them, the values of the type
 * attribute, and the text header placed before each message body. Nothing here builds or parses
 * XML. The append helpers come from MLXMLBase, which this class extends, so callers reach both
 * through ExtApiXML. Several values differ only by case or by a suffix, such as TYPE_ATTR and
 * TYPE_KEY, so each is a distinct string and must be matched exactly.
 */
package net.dalnovan.ims.client.common.xml;

public class ExtApiXML extends MLXMLBase{

	/**
	 * Message name kept outside the *_MSG group below; its value completes the conduit set formed
	 * with REMOVE_INCIDENT_NET_CONDUIT_MSG and UPDATE_INCIDENT_NET_COUNDUIT_MSG.
	 */
	public static final String CREATECONMSG = "CreateIncidentNetConduit";
	
	/**
	 * Text framing placed ahead of an XML body: the {0} slot takes the body length, and the two
	 * CRLF pairs end the header with an empty line that marks where the body starts. For a body of
	 * length 120 the header reads MLAPI/1.0, then Content-Length:120, then the blank line.
	 */
	public static final String CONTENT_HEADER = "MLAPI/1.0\r\nContent-Length:{0}\r\n\r\n";
	/**
	 * Element name Message, the same one XPATH_MESSAGE_VRESION selects as the document root.
	 */
	public static final String MESSAGE_TAG = "Message";
	public static final String MID_ATTR = "mid";
	public static final String TYPE_ATTR = "type";
	
	/**
	 * Message names from here through DATA_TRANSFER_COMPLETE_MSG: each value is the literal text
	 * of a message name, so a constant may be renamed in Java but its value must stay unchanged
	 * character for character.
	 */
	public static final String ACCEPT_INVITATION_MSG = "AcceptInvitation";	
	public static final String CHALLENGE_RESPONSE_MSG = "ChallengeResponse";	
	public static final String CHALLENGE_MSG = "Challenge";	
	public static final String CONDUIT_DATAGRAM_MSG = "ConduitDatagram"; 
	public static final String CONDUIT_FLOW_STATUS_MSG = "ConduitFlowStatus";
	public static final String CONNECT_MSG = "Connect";
	public static final String CREATE_GLOBAL_CONDUIT_MSG = "CreateGlobalConduit";
	public static final String CREATE_INCIDENT_NET_MSG = "CreateIncidentNet";
	public static final String DEFINE_ENDPOINT_MSG = "DefineEndpoint";
	public static final String DEFINE_INCIDENT_NET_MSG = "DefineIncidentNet";
	public static final String INVITE_MEMBER_MSG = "InviteMember";
	public static final String MOVE_MEMBER_MSG = "MoveMember";
	public static final String REGISTERED_EXT_APP_MSG = "RegisteredExtApp";
	public static final String REJECT_INVITATION_MSG = "RejectInvitation";
	public static final String REMOVE_ENDPOINT_MSG = "RemoveEndpoint";
	public static final String REMOVE_INCIDENT_NET_MSG = "RemoveIncidentNet";
	public static final String REMOVE_INCIDENT_NET_CONDUIT_MSG = "RemoveIncidentNetConduit";
	public static final String REMOVE_INCIDENT_NET_MEMBER_MSG = "RemoveIncidentNetMember";
	public static final String REMOVE_MEMBER_MSG = "RemoveMember";
	
	public static final String REQUEST_EXTERNAL_CHANNEL_SELECTION_MSG = "RequestExternalChannelSelection";
	public static final String SELECT_EXTERNAL_CHANNEL_MSG = "SelectExternalChannel";
	public static final String SEND_DTMF_DIGITS_MSG = "SendDTMFDigits";	
	public static final String UPDATE_ENDPOINT_MSG = "UpdateEndpoint";
	public static final String UPDATE_INCIDENT_NET_MEMBER_MSG = "UpdateIncidentNetMember";
	public static final String UPDATE_INCIDENT_NET_COUNDUIT_MSG = "UpdateIncidentNetConduit";
	public static final String USER_MESSAGE_MSG = "UserMessage";
	public static final String USER_RESPONSE_MSG = "UserResponse";
	public static final String CONDUIT_ASSOC_CONTROL_MSG = "ConduitAssociateControl";
	/**
	 * Its value orders the words as ControlAssociation, not AssociateControl as in
	 * CONDUIT_ASSOC_CONTROL_MSG, so it cannot be derived from that name by adding a suffix.
	 */
	public static final String CONDUIT_ASSOC_CONTROL_STATUS_MSG = "ConduitControlAssociationStatus";
	public static final String CONDUIT_DIS_ASSOC_CONTROL_MSG = "ConduitDisassociateControl";
	public static final String DISCONNECT_MSG = "Disconnect";
	public static final String DEVICE_CONTROL_REQ_MSG = "DeviceControlRequest";
	/**
	 * Same value, Response, as RESPONSE_KEY; only the context in which a string is matched tells
	 * the two apart. It differs from RESPONSE_TYPE only by the case of its first letter.
	 */
	public static final String RESPONSE_MSG = "Response";
	/**
	 * Both values begin with Database, so a search of the XML for DataTransfer finds neither.
	 */
	public static final String DATA_TRANSFER_BEGIN_MSG = "DatabaseTransferBegin";
	public static final String DATA_TRANSFER_COMPLETE_MSG = "DatabaseTransferComplete";
	
	public static final String KEEP_ALIVE_REQUEST_MSG = "KeepAliveRequest";
	public static final String KEEP_ALIVE_RESPONSE_MSG = "KeepAliveResponse";	
	
	/**
	 * These two are key names rather than message names; KEEP_ALIVE_TIMEOUT lacks the _KEY suffix
	 * but belongs with KEEP_ALIVE_WAIT_KEY.
	 */
	public static final String KEEP_ALIVE_WAIT_KEY = "KeepAliveWait";
	public static final String KEEP_ALIVE_TIMEOUT = "KeepAliveTimeout";
	
	/**
	 * Element and field names used inside message bodies, from here through TAG_KEY. Some repeat a
	 * value held elsewhere: ID_KEY equals IwsPropertyXML.ID, and RESPONSE_KEY equals RESPONSE_MSG.
	 */
	public static final String INCIDENT_NET_ID_KEY = "IncidentNetId";
	public static final String INCIDENT_NAME_KEY = "IncidentNetName";
	public static final String ENDPOINT_NAME_KEY = "EndpointName";
	public static final String ID_KEY = "Id";
	public static final String ENDPOINT_ID_KEY = "EndpointId";
	public static final String ENDPOINT_URI_KEY = "EndpointURI";
	public static final String ICONINDEX_KEY = "IconIndex";
	public static final String TYPE_KEY = "Type";
	public static final String GROUP_NAME_KEY = "GroupName";
	public static final String CAPABILITY_KEY = "Capability";
	public static final String CONTROLLABLE_KEY = "Controllable";
	public static final String GROUP_ID_KEY = "GroupId";
	public static final String AGENCY_KEY = "Agency";
	public static final String NAME_KEY = "Name";
	public static final String FLOW_KEY = "Flow";
	/**
	 * Secured and Secure are distinct strings one letter apart, so swapping the two constants
	 * changes the name written.
	 */
	public static final String SECURED_KEY = "Secured";
	public static final String SECURE_KEY = "Secure";
	public static final String STATUS_KEY = "Status";
	public static final String CONDUIT_KEY = "Conduit";
	public static final String MEMBER_KEY = "Member";
	public static final String DATAGRAM_KEY = "Datagram";
	public static final String USES_CONDUIT_KEY = "UsesConduit";
	public static final String INVITING_ENDPOINT_ID_KEY = "InvitingEndpointId";
	public static final String SOURCE_INCIDENT_NET_ID_KEY = "SourceIncidentNetId";
	public static final String DESTINATION_INCIDENT_NET_ID_KEY = "DestinationIncidentNetId";
	public static final String LOCATION_KEY = "Location";
	public static final String LATITUDE_KEY = "Latitude";
	public static final String LONGITUDE_KEY = "Longitude";
	public static final String USERNAME_KEY = "Username";
	public static final String CALLSIGN_KEY = "CallSign";
	public static final String REQ_CAPABILITIES_KEY = "RequestedCapabilities";
	public static final String ALLWOED_CAPABILITIES = "AllowedCapabilities";
	/**
	 * Plural and singular names like these, and BUTTONS_KEY with BUTTON_KEY or CONTROLS_KEY with
	 * CONTROL_KEY, differ only by a trailing s.
	 */
	public static final String CHANNELS_KEY = "Channels";
	public static final String CHANNEL_KEY = "Channel";
	public static final String RESPONSE_KEY = "Response";
	public static final String BUTTONS_KEY = "Buttons";
	public static final String BUTTON_KEY = "Button";
	public static final String TITLE_KEY = "Title";
	public static final String TEXT_KEY = "Text";
	public static final String RXENABLE_KEY = "RxEnable";
	public static final String TXENABLE_KEY = "TxEnable";
	public static final String RXACTIVE_KEY = "RxActive";
	public static final String TXACTIVE_KEY = "TxActive";
	public static final String KEEP_ON_TOP_KEY = "KeepOnTop";
	public static final String REQUEST_ID_KEY = "RequestId";
	public static final String DESTINATION_KEY = "Destination";
	public static final String SOURCE_ENDPOINT_ID_KEY = "SourceEndpointId";
	public static final String TONE_SEQUENCE_KEY = "ToneSequence";
	public static final String FLOW_STATE_KEY = "FlowState";
	public static final String CONTROLS_KEY = "Controls";
	public static final String CONTROL_KEY = "Control";
	public static final String ASSOCIATION_KEY = "Association";
	public static final String NONCE_KEY = "Nonce";
	public static final String CAUSE_KEY = "Cause";
	public static final String REASON_KEY = "Reason";
	public static final String INVITATION_TIMEOUT_VALUE = "InvitationTimeout";
	public static final String INVITATION_CANCELLED_VALUE = "InvitationCancelled";
	public static final String COMMUNITY_NAME_KEY = "CommunityName";
	public static final String COMMUNITY_NAME_LIST_KEY = "CommunityNameList";
	public static final String OPTIONS_KEY = "Options";
	public static final String VIDEO_SETUP_KEY = "VideoSetupProtocol";
	public static final String LOCALE_KEY = "Locale";
	public static final String ATTRIBUTES_KEY = "Attributes";
	public static final String ATTR_KEY = "Attr";
	public static final String GEOCORDS_ATTR_NAME = "GeoCoords"; 
	public static final String OBJECT_KEY = "Object";	
	/**
	 * File-sharing message names, without the _MSG suffix of the group above: four requests, four
	 * matching responses and two availability notifications, each a separate literal.
	 */
	public static final String FILE_SHARE_REQUEST = "FileShareRequest";	
	public static final String FILE_UNSHARE_REQUEST = "FileUnshareRequest";
	public static final String FILE_DOWNLOAD_REQUEST = "FileDownloadRequest";
	public static final String FILE_DOWNLOAD_RESPONSE = "FileDownloadResponse";
	public static final String FILE_CANCEL_DOWNLOAD_REQUEST = "FileCancelDownloadRequest";
	public static final String FILE_AVAILABLE_NOTIFICATION = "FileAvailableNotification";
	public static final String FILE_UNAVAILABLE_NOTIFICATION = "FileUnavailableNotification";
	public static final String FILE_SHARE_RESPONSE = "FileShareResponse";
	public static final String FILE_UNSHARE_RESPONSE = "FileUnshareResponse";
	public static final String FILE_CANCEL_DOWNLOAD_RESPONSE = "FileCancelDownloadResponse";	
	public static final String IDENTIFIER_KEY = "Identifier";
	public static final String SIZE_KEY = "Size";
	public static final String TIMESTAMP_KEY = "Timestamp";
	public static final String PROGRESS_KEY = "Progress";
	public static final String DESCRIPTION_KEY = "Description";
	public static final String DOWNLOADSTATE_KEY = "DownloadState";
	/**
	 * Device-control names use the shortened Cntrl spelling, so DevCntrl shares no text with
	 * DEVICE_CONTROL_REQ_MSG's DeviceControlRequest.
	 */
	public static final String DEVICE_CONTROL_KEY = "DevCntrl";
	public static final String VAL_KEY = "Val";
	public static final String DESC_KEY = "Desc";
	public static final String BINARY_CTRL_KEY = "BinaryCntrl";
	public static final String CHOICE_CTRL_KEY = "ChoiceCntrl";
	public static final String RANGE_CTRL_KEY = "RangeCntrl";
	public static final String STRING_CTRL_KEY = "StringCntrl";
	public static final String MAX_KEY = "Max";
	public static final String MIN_KEY = "Min";
	public static final String STEP_KEY = "Step";
	public static final String UNITS_KEY = "Units";
	public static final String CHOICE_KEY = "Choice";
	public static final String TAG_KEY = "Tag";
	
	/**
	 * Lowercase request and response, unlike the capitalised message names; RESPONSE_TYPE and
	 * RESPONSE_MSG differ only in the first letter, so an exact comparison keeps them apart.
	 */
	public static final String REQUEST_TYPE = "request";
	public static final String RESPONSE_TYPE = "response";
	//Internal messages we use
	
	public static final String CONDUIT_MESSAGE_TO_UI_MSG = "uiConduitDatagram";	
	/**
	 * Each internal value differs from the external one it resembles, for example
	 * ConduitDatagramNotification against CONDUIT_DATAGRAM_MSG's ConduitDatagram.
	 */
	public static final String CONDUIT_MESSAGE_NOTIFICATION_MSG = "ConduitDatagramNotification";
	public static final String CONDUIT_TX_NOTIFICATION_MSG = "TxNotification";
	public static final String CONDUIT_INTERCOM_NOTIFICATION_MSG = "IcomNotification";
	
	/**
	 * Connection-state names; Disconnected here and Disconnect at DISCONNECT_MSG are separate
	 * strings.
	 */
	public static final String DISCONNECTED_MSG = "Disconnected";
	public static final String CONNECTION_SUCCESS_MSG = "ConnectionSuccess";
	public static final String CONNECTION_ERROR_MSG = "ConnectionError";
	public static final String CONNECTION_LOST_MSG = "ConnectionLost";
	public static final String ATTACH_COMPLETED_MSG = "AttachCompleted";
	
	/**
	 * XPath that selects the version attribute of the root Message element, for example 2 from a
	 * document starting with <Message version='2'>.
	 */
	public static final String XPATH_MESSAGE_VRESION = "/Message/@version"; 
	
	public static final String API_VERSION = "ApiVersion"; 
	
	/**
	 * Hierarchy names: three numbered levels and a closing Label, each its own string.
	 */
	public static final String HIERARCHY = "Hierarchy"; 
	public static final String HIERARCHY_L1 = "Level1"; 
	public static final String HIERARCHY_L2 = "Level2"; 
	public static final String HIERARCHY_L3 = "Level3"; 
	public static final String HIERARCHY_TAIL = "Label"; 
	
	/**
	 * Private and empty, so the class is never instantiated, and with no other constructor no
	 * other top-level class can extend it.
	 */
	private ExtApiXML() {
	}
}
