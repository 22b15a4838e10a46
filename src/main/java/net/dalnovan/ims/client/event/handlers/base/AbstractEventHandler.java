/*
 * Shared base for client event handlers. Subclasses implement handleEvent and use these helpers to
 * send events to the server through the event service singleton, URL-encode and URL-decode
 * property text as UTF-8, find the incident or endpoint node named by an event's IncidentNetId or
 * EndpointId property, and record received events in the client log model. The data-transfer flag
 * is held in a static field, so every handler instance reads and writes the same value.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import net.dalnovan.ims.app.event.handlers.EventHandler;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.service.DalnovanEventService;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLIncidentManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.integration.ClientLogMsg;
import net.rendara.ims.client.iws.model.IwsLogModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractEventHandler implements EventHandler {

    private static Log logger = LogFactory.getLog(AbstractEventHandler.class);

    /**
     * Fetched once per handler instance when it is constructed; sendEvent passes events to it
     * unchanged.
     */
    private DalnovanEventService service = DalnovanEventService.getInstance();

    /**
     * Static, so a value set through setDataTransferPeriod on any subclass instance is seen by
     * every handler.
     */
    private static boolean isDataTransferPeriod = false;

    public void sendEvent(MLEvent event) {
	service.sendToServer(event);		
    }

    /**
     * Static so it can be called without a handler instance; returns null, after logging, if the
     * encoding call throws.
     */
    public static String encode(String string) {
	String str = null;
	try {
	    str = URLEncoder.encode(string, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    logger.error(e);
	}
	return str;
    }

    protected String decode(String string) {
	String str = null;
	try {
	    str = URLDecoder.decode(string, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    logger.error(e);
	}
	return str;
    }

    protected IncidentMLNode getIncidentNode(MLEvent event) {
	IncidentMLNode incidentNode = null;
	MLIncidentManager incListMgr = AppContext.instance().getIncidentListMgr();
	// A null event or a missing IncidentNetId gives null without consulting the manager; the id is
	// taken via toString, so the property need not be a String.
	if (event != null && event.getProperty("IncidentNetId") != null) {
	    String id = event.getProperty("IncidentNetId").toString();
	    incidentNode = (IncidentMLNode) incListMgr.getNodeById(id);
	}
	return incidentNode;
    }

    protected EndpointMLNode getMemberNodeFromIncident(IncidentMLNode incident, MLEvent event) {
	EndpointMLNode epNode = null;
	// Looks up EndpointId among the given incident's children rather than in the global endpoint
	// list; a null incident, event or id gives null.
	if (incident != null && event != null && event.getProperty("EndpointId") != null) {
	    String id = event.getProperty("EndpointId").toString();
	    epNode = (EndpointMLNode) incident.getChildById(id);
	}
	return epNode;
    }

    protected EndpointMLNode getEndpointNode(MLEvent event) {
	EndpointMLNode epNode = null;
	MLEndpointListManager epListMgr = AppContext.instance().getEpListMgr();
	if (event != null && event.getProperty("EndpointId") != null) {
	    String id = event.getProperty("EndpointId").toString();
	    // Searches the endpoint manager's base list, not the members of an incident.
	    epNode = (EndpointMLNode)epListMgr.getNodeByIdFromBaseList(id);
	}
	return epNode;
    }

    protected void logEvent(MLEvent event) {
	// The event must be non-null, because its toString text becomes the log message body; the
	// entry is stamped with the current time.
	ClientLogMsg logEvent = new ClientLogMsg(IwsConstant.LOG_EVENT_RECEIVED, event.toString());
	logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
	IwsLogModel.getInstance().add(logEvent);
    }

    protected String getIdForLocalIWS() {
	return AppContext.instance().getLocalIws().getId();
    }

    protected void setDataTransferPeriod(boolean value) {
	isDataTransferPeriod = value;
    }

    protected boolean isDataTransferPeriod() {
	return isDataTransferPeriod;
    }
}
