/*
 * Event kinds, each bound to the name used in event text. toObject maps a name to a constant and
 * toString maps it back; since the names are distinct, toObject(c.toString()) returns c for every
 * constant c.
 */
package net.dalnovan.ims.app.event.model;

public enum EventType {
    CHALLENGE("Challenge"),
    CREATE_GLOBAL_CONDUIT("CreateGlobalConduit"),
    DEFINE_INCIDENT("DefineIncidentNet"),
    DEFINE_ENDPOINT("DefineEndpoint"),
    REMOVE_INCIDENT_CONDUIT("RemoveIncidentNetConduit"),
    REQ_EXTERNAL_CHANNEL("RequestExternalChannelSelection"),
    USER_MESSAGE("UserMessage"),
    REMOVE_INCIDENT("RemoveIncidentNet"),
    REMOVE_ENDPOINT("RemoveEndpoint"),
    REMOVE_INCIDENT_MEMBER("RemoveIncidentNetMember"),
    REGISTERED_EXTAPP("RegisteredExtApp"),
    UPDATE_ENDPOINT("UpdateEndpoint"),
    UPDATE_INCIDENT_MEMBER("UpdateIncidentNetMember"),
    UPDATE_INCIDENT_CONDUIT("UpdateIncidentNetConduit"),
    CONDUIT_ASSOC_CONTROL("ConduitAssociateControl"),
    CONDUIT_ASSOC_CONTROL_STATUS("ConduitControlAssociationStatus"),
    CONDUIT_DIS_ASSOC_CONTROL("ConduitDisassociateControl"),
    DISCONNECT("Disconnect"),
    RESPONSE("Response"),
    DATA_TRANSFER_BEGIN("DatabaseTransferBegin"),
    DATA_TRANSFER_COMPLETE("DatabaseTransferComplete"),
    KEEP_ALIVE_REQUEST("KeepAliveRequest"),
    ACCEPT_INVITE("AcceptInvitation"),
    CHALLENGE_RESPONSE("ChallengeResponse"),
    CONNECT("Connect"),
    CREATE_INCIDENT("CreateIncidentNet"),
    MOVE_MEMBER("MoveMember"),
    REJECT_INVITE("RejectInvitation"),
    REMOVE_MEMBER("RemoveMember"),
    SELECT_EXTERNAL_CHANNEL("SelectExternalChannel"),
    SEND_DTMF_DIGITS("SendDTMFDigits"),
    USER_RESPONSE("UserResponse"),
    DEIVCE_CTRL_REQ("DeviceControlRequest"),
    KEEP_ALIVE_RESPONSE("KeepAliveResponse"),
    INVITE_MEMBER("InviteMember"),
    CONDUIT_FLOW_STATUS("ConduitFlowStatus"),
    CONDUIT_DATAGRAME("ConduitDatagram"),
    CREATEINCCONDUIT("CreateIncidentNetConduit"),
    UNKNOWN("unknown");

    /**
     * The event name, which toString also returns, so log lines such as "Process Event:Connect"
     * show it instead of the constant name.
     */
    private final String value;

    EventType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Searches all constants in order with an exact, case-sensitive match, so "connect" or null
     * give UNKNOWN, as does "unknown" itself.
     */
    public static EventType toObject(String value) {
        for (EventType type : EventType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }

        return UNKNOWN;
    }


}
