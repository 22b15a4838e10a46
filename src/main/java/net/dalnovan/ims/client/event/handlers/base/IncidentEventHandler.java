/*
 * Handles incident events from the server and builds outgoing incident requests. handleEvent
 * dispatches by event type. A define event creates or updates an IncidentMLNode (plain incident or
 * talk group), attaches new conduits and member endpoints, and stores it in the incident manager
 * from AppContext. A remove event disposes an incident, its conduits and its manager entry, and an
 * invite event resolves the source and target endpoints and hands them to IncidentsFrame. The send
 * methods build create, invite and invite-response events and pass them to sendEvent.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.util.List;
import java.util.Map;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.ims.app.event.handlers.MLHandlerException;
import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.ConduitKindType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.SecureState;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLIncidentManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IncidentEventHandler extends AbstractEventHandler {
	private static Log logger = LogFactory.getLog(IncidentEventHandler.class);

	static {
		// Forces ConduitKindType and AbstractMLNode to be loaded and initialised when this handler
		// class is initialised, before any event reaches the parse and newInstance calls below; a
		// failure is only logged, so the handler still loads.
		try {
			Class.forName("net.dalnovan.ims.client.model.ConduitKindType");
			Class.forName("net.dalnovan.ims.client.model.AbstractMLNode");
		} catch (ClassNotFoundException e) {
			logger.error("", e);
		}
	}

	@Override
	public void handleEvent(MLEvent event) throws MLHandlerException {

		if (event == null) {
			logger.debug("Null event passed");
			return;
		}

		// Event types are compared by identity. Create and invite-response types are echoes of
		// requests this client sent and are ignored, and any other type is only logged as a
		// warning.
		if (EventType.DEFINE_INCIDENT == event.getEventType()) {
			handleDefineIncident(event);
		} else if (EventType.REMOVE_INCIDENT == event.getEventType()) {
			handleRemoveIncident(event);
		} else if (EventType.INVITE_MEMBER == event.getEventType()) {
			handleInviteMember(event);
		} else if (EventType.CREATE_INCIDENT == event.getEventType()
				|| EventType.ACCEPT_INVITE == event.getEventType()
				|| EventType.REJECT_INVITE == event.getEventType()) {
			// These events are associated with prior sent events and not
			// required.
		} else {
			String msg = "Unhandled event: " + event.getEventType();
			logger.warn(msg);
		}

	}

	private void handleRemoveIncident(MLEvent event) throws MLHandlerException {

		MLIncidentManager incListMgr = AppContext.instance()
				.getIncidentListMgr();

		// The event must carry IncidentNetId, since toString is called on it directly. An id the
		// manager does not know ends in MLHandlerException before anything is disposed.
		String id = event.getProperty("IncidentNetId")
				.toString();
		IncidentMLNode incidentNode = (IncidentMLNode) incListMgr
				.getNodeById(id);

		if (null == incidentNode) {
			throw new MLHandlerException("Incident doesn't exist");
		}

		// Remove all the conduits
		List<ConduitNode> conduits = incidentNode.getAllConduits();
		for (ConduitNode conduit : conduits) {
			conduit.dispose();
		}

		// Dispose the node
		incidentNode.dispose();

		// Remove the node from the list manager
		incListMgr.remove(incidentNode);
		logEvent(event);
	}

	private void handleInviteMember(MLEvent event) throws MLHandlerException {
		IncidentMLNode incidentNode = getIncidentNode(event);

		if (null == incidentNode) {
			throw new MLHandlerException("Incident doesn't exist");
		}

		EndpointMLNode targetEp = getMemberNodeFromIncident(incidentNode, event);

		EndpointMLNode srcEp = null;
		// Without InvitingEndpointId the source stays null. For a talk group, the inviter's id
		// comes from the TIM service, queried by the group's formatted name at CONFIG_TIM_ADDRESS,
		// and is looked up in the IWS endpoint list. For a plain incident, the inviter must be a
		// child of the incident.
		if (event.getProperty("InvitingEndpointId") != null) {

			if (incidentNode.getNodeType() == MLNode.NodeType.TALKGROUP) {
				TIMcommunicator TIM = new TIMcommunicator(
						SysConfigurator.getInstance().getConfigAsString(
								"CONFIG_TIM_ADDRESS"));
				String id = TIM.getTalkGroupCreator(incidentNode
						.getFormatedName());
				MLEndpointListManager listMgr = AppContext.instance()
						.getEpListMgr();
				srcEp = (EndpointMLNode) listMgr.getNodeById(id,
						EndpointListTypeEnum.IWS);
			} else {
				String id = event
						.getProperty("InvitingEndpointId")
						.toString();
				srcEp = (EndpointMLNode) incidentNode.getChildById(id);
			}
		}

		// A null source is accepted only for talk groups, so a talk-group invite can reach
		// IncidentsFrame with no inviter. A plain incident whose inviter is absent or not a member
		// raises MLHandlerException.
		if ((srcEp == null) && (incidentNode.getNodeType() != MLNode.NodeType.TALKGROUP)) {
			throw new MLHandlerException("Endpoint doesn't exist");
		}

		// Invite other IWS to this incident
		fireIncidentInvite(incidentNode, srcEp, targetEp);

		logEvent(event);
	}

	private void handleDefineIncident(MLEvent event) throws MLHandlerException {
		MLIncidentManager incListMgr = AppContext.instance()
				.getIncidentListMgr();

		String id = event.getProperty("IncidentNetId")
				.toString();

		IncidentMLNode incidentNode = (IncidentMLNode) incListMgr
				.getNodeById(id);

		boolean talkGroup = false;

		// Boolean.parseBoolean ignores case, so "TRUE" or "true" marks a talk group, and any other
		// text or a missing property gives a plain incident. The type only matters when the
		// incident is new, since an existing node is reused as is.
		if (event.getProperty("TalkGroup") != null) {
			talkGroup = Boolean.parseBoolean(event.getProperty("TalkGroup")
					.toString());
		}
		
		// If incident node not exists create it 
		if (null == incidentNode) {
			if (talkGroup) {
				incidentNode = createTalkGroupNode(event);
			} else {
				incidentNode = createIncidentNode(event);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Incident:" + incidentNode.getId() + " created");
			}
		}
		// Update incident data
		updateIncident(incidentNode, event);

		// Create and add conduit if needed
		if (event.getProperty("Conduit") != null) {
			// Each conduit map needs Name, Type and Flow. A fresh ConduitNode is built for every
			// entry but added, tagged with the incident id, only when hasConduit says the incident
			// lacks it, so a repeated define event does not duplicate conduits.
			List<Map<String, Object>> list = (List<Map<String, Object>>) event
					.getProperty("Conduit");

			for (Map<String, Object> properties : list) {
				ConduitNode conduitNode = createConduitNode(properties);
				if (!incidentNode.hasConduit(conduitNode)) {
					conduitNode.setIncidentId(incidentNode.getId());
					incidentNode.addConduit(conduitNode);
				}
			}
		}

		// Create and add member to incident if needed
		MemberEventHandler memberHandler = DefaultEventHandlerFactory.MEMBER_HANDLER;

		if (event.getProperty("Member") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event
					.getProperty("Member");
			// Members must already be on the base endpoint list. The first missing one throws
			// before incListMgr.put, so a newly created incident stays unregistered, while the
			// conduits and earlier members already attached to it remain attached.
			for (Map<String, Object> properties : list) {
				EndpointMLNode epNode = fetchMemberNode(properties);
				if (null != epNode) {
					memberHandler.updateMemberShip(epNode, incidentNode,
							properties);
					incidentNode.addChild(epNode);
				} else {
					String msg = "Member is not found on the endpoint list";
					throw new MLHandlerException(msg);
				}
			}
		}

		// At the end update incidents list manager
		incListMgr.put(id, incidentNode);
		logEvent(event);
	}

	private IncidentMLNode createIncidentNode(MLEvent event) {
		String id = event.getProperty("IncidentNetId")
				.toString();
		IwsUri uri = null;
		// Both factories build the node from the network id with no URI and differ only in node
		// type. The result is cast, so newInstance must return an IncidentMLNode for INCIDENT and
		// TALKGROUP.
		IncidentMLNode node = (IncidentMLNode) AbstractMLNode.newInstance(id,
				uri, MLNode.NodeType.INCIDENT);
		return node;
	}

	private IncidentMLNode createTalkGroupNode(MLEvent event) {
		String id = event.getProperty("IncidentNetId")
				.toString();
		IwsUri uri = null;
		IncidentMLNode node = (IncidentMLNode) AbstractMLNode.newInstance(id,
				uri, MLNode.NodeType.TALKGROUP);
		return node;
	}

	private ConduitNode createConduitNode(Map<String, Object> properties) {
		String name = properties.get("Name").toString();
		ConduitNode node = (ConduitNode) AbstractMLNode.newInstance(name, null,
				MLNode.NodeType.CONDUIT);
		node.setName(name);
		node.setKindType(ConduitKindType.parse(properties.get(
				"Type").toString()));
		node.setFlow(properties.get("Flow").toString());
		return node;
	}

	private EndpointMLNode fetchMemberNode(Map<String, Object> properties) {
		// Only the base endpoint list is searched; a null result makes handleDefineIncident throw.
		String id = properties.get("EndpointId").toString();

		// Fetch the node from the base endpoint list
		EndpointMLNode node = (EndpointMLNode) AppContext.instance()
				.getEpListMgr().getNodeByIdFromBaseList(id);

		return node;
	}

	private void updateIncident(IncidentMLNode node, MLEvent event) {

		// Name and IncidentNetName both set the name and the later check wins: an event with Name
		// "A" and IncidentNetName "B" ends with the name "B". Text fields pass through decode
		// first.
		if (event.getProperty("Name") != null) {
			String str = decode(event.getProperty("Name")
					.toString());
			node.setName(str);
		}
		if (event.getProperty("IncidentNetName") != null) {
			String str = decode(event.getProperty(
					"IncidentNetName").toString());
			node.setName(str);
		}
		if (event.getProperty("EndpointName") != null) {
			String str = decode(event.getProperty(
					"EndpointName").toString());
			node.setOriginatedIws(str);
		}
		if (event.getProperty("Agency") != null) {
			String str = decode(event.getProperty("Agency")
					.toString());
			node.setAgency(str);
		}
		if (event.getProperty("Secure") != null) {
			// Only the exact text "true" means secure, unlike the case-insensitive talk-group
			// check, so "TRUE" gives INSECURE.
			if ("true".equals(event.getProperty("Secure")
					.toString())) {
				node.setSecureState(SecureState.SECURE);
			} else {
				node.setSecureState(SecureState.INSECURE);
			}
		}
		if (event.getProperty("Status") != null) {
			String status = event.getProperty("Status")
					.toString();
			// "up" sets alive, "busy" sets busy and any other non-empty text sets down; an empty
			// status leaves the state unchanged.
			if (StringUtils.isNotEmpty(status)) {
				if (status.equals("up")) {
					node.setAlive();
				} else if (status.equals("busy")) {
					node.setBusy();
				} else {
					node.setDownState();
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Incident:" + node.getId() + " updated");
		}
	}

	private void fireIncidentInvite(IncidentMLNode incident,
			EndpointMLNode srcEp, EndpointMLNode targetEp)
			throws MLHandlerException {
		IncidentsFrame.getInstance().addIncidentInvite(incident, srcEp,
				targetEp);
	}

	public void sendCreateIncident(String name, boolean isSecured) {
		MLEventImpl event = new MLEventImpl(EventType.CREATE_INCIDENT);
		event.setProperty("Name", encode(name));
		event.setProperty("Secured", isSecured);
		sendEvent(event);
	}

	/**
	 * Accept and reject carry the same payload, the incident id plus the local IWS id, and differ
	 * only in event type.
	 */
	public void sendInviteResponse(String incidentId, boolean isAccepted) {
		MLEventImpl event = null;

		if (isAccepted) {
			event = new MLEventImpl(EventType.ACCEPT_INVITE);
		} else {
			event = new MLEventImpl(EventType.REJECT_INVITE);
		}

		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", getIdForLocalIWS());
		sendEvent(event);
	}

	public void sendInviteMember(String incidentId, String endpointId,
			String destination) {
		MLEventImpl event = new MLEventImpl(EventType.INVITE_MEMBER);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", endpointId);
		event.setProperty("InvitingEndpointId",
				getIdForLocalIWS());

		// Destination is added, encoded, only when non-empty, so null and "" both send the invite
		// without it. The local IWS id always goes as the inviter.
		if (StringUtils.isNotEmpty(destination)) {
			event.setProperty("Destination",
					encode(destination));
		}

		sendEvent(event);

	}

}
