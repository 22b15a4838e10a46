/*
 * Builds the table that routes each event type to one of five shared handler instances. Routing is
 * positional: eventTypes and handlers are parallel arrays, and getHandlers pairs entry i of one
 * with entry i of the other in a fresh map on every call.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.util.HashMap;
import java.util.Map;

import net.dalnovan.ims.app.event.handlers.EventHandler;
import net.dalnovan.ims.app.event.handlers.EventHandlerFactory;
import net.dalnovan.ims.app.event.model.EventType;

public class DefaultEventHandlerFactory extends EventHandlerFactory {

    /**
     * Order matters, because each position must line up with the handler at the same position in
     * handlers. For example, index 3 (DEFINE_ENDPOINT) pairs with ENDPOINT_HANDLER, as do
     * REMOVE_ENDPOINT at 8 and UPDATE_ENDPOINT at 11.
     */
    private EventType[] eventTypes = new EventType[]{
	    EventType.CHALLENGE, EventType.CREATE_GLOBAL_CONDUIT, EventType.DEFINE_INCIDENT, EventType.DEFINE_ENDPOINT,
	    EventType.REMOVE_INCIDENT_CONDUIT, EventType.REQ_EXTERNAL_CHANNEL, EventType.USER_MESSAGE, EventType.REMOVE_INCIDENT,
	    EventType.REMOVE_ENDPOINT, EventType.REMOVE_INCIDENT_MEMBER, EventType.REGISTERED_EXTAPP, EventType.UPDATE_ENDPOINT,
	    EventType.UPDATE_INCIDENT_MEMBER, EventType.UPDATE_INCIDENT_CONDUIT, EventType.CONDUIT_ASSOC_CONTROL_STATUS,
	    EventType.KEEP_ALIVE_REQUEST, EventType.ACCEPT_INVITE, EventType.CHALLENGE_RESPONSE, EventType.CONNECT,
	    EventType.CREATE_INCIDENT, EventType.MOVE_MEMBER, EventType.REJECT_INVITE, EventType.REMOVE_MEMBER,
	    EventType.SELECT_EXTERNAL_CHANNEL, EventType.SEND_DTMF_DIGITS, EventType.USER_RESPONSE, EventType.KEEP_ALIVE_RESPONSE,
	    EventType.CONDUIT_FLOW_STATUS, EventType.CONDUIT_DATAGRAME, EventType.INVITE_MEMBER,
	    EventType.DISCONNECT, EventType.RESPONSE,
	    EventType.DATA_TRANSFER_BEGIN, EventType.DATA_TRANSFER_COMPLETE
    };

    /**
     * Must have at least as many entries as eventTypes (both hold 34), or getHandlers throws
     * ArrayIndexOutOfBoundsException; inserting or removing one entry shifts every later pairing.
     */
    private EventHandler[] handlers = new EventHandler[]{
	    SYSTEM_HANDLER, CONDUIT_HANDLER, INCIDENT_HANDLER, ENDPOINT_HANDLER,
	    CONDUIT_HANDLER, MEMBER_HANDLER, SYSTEM_HANDLER, INCIDENT_HANDLER,
	    ENDPOINT_HANDLER, MEMBER_HANDLER, SYSTEM_HANDLER, ENDPOINT_HANDLER,
	    MEMBER_HANDLER, CONDUIT_HANDLER, CONDUIT_HANDLER, SYSTEM_HANDLER,
	    INCIDENT_HANDLER, SYSTEM_HANDLER, SYSTEM_HANDLER, INCIDENT_HANDLER,
	    MEMBER_HANDLER, INCIDENT_HANDLER, MEMBER_HANDLER,
	    MEMBER_HANDLER, MEMBER_HANDLER, SYSTEM_HANDLER,
	    SYSTEM_HANDLER, CONDUIT_HANDLER, CONDUIT_HANDLER,
	    INCIDENT_HANDLER, SYSTEM_HANDLER, SYSTEM_HANDLER,
	    SYSTEM_HANDLER, SYSTEM_HANDLER
    };

    /**
     * Static, so these are created before any factory instance and are shared by every map
     * getHandlers returns; that is why the instance array above can refer to them.
     */
    public static final EndpointEventHandler ENDPOINT_HANDLER = new EndpointEventHandler();
    public static final IncidentEventHandler INCIDENT_HANDLER = new IncidentEventHandler();
    public static final MemberEventHandler MEMBER_HANDLER = new MemberEventHandler();
    public static final ConduitEventHandler CONDUIT_HANDLER = new ConduitEventHandler();
    public static final SystemEventHandler SYSTEM_HANDLER = new SystemEventHandler();
   
    @Override
    public Map<EventType, EventHandler> getHandlers() {
	Map<EventType, EventHandler> handlerMap = new HashMap<EventType, EventHandler>();
	// A type listed twice would keep only its later handler, since put replaces the earlier value.
	for (int i = 0; i < eventTypes.length; i++) {
	    handlerMap.put(eventTypes[i], handlers[i]);
	}
	return handlerMap;
    }
}
