/*
 * Handles incident-membership events on the client and sends member-related requests back to the
 * network. handleEvent routes each incoming event to one of three paths. The update path creates
 * or re-attaches an endpoint, refreshes its details, membership, conduits and device controls,
 * then updates the GUI. The remove path detaches the endpoint from the incident tree, conduits and
 * endpoint lists, works out why it left, then notifies the GUI and the activity log. The send
 * methods build property maps keyed by wire names and pass them to sendEvent. All paths share
 * state through singletons such as IncidentsFrame, AppContext, SysConfigurator and
 * RequestedEventStore.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.ims.app.event.handlers.MLHandlerException;
import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.app.event.model.RequestedEventStore;
import net.dalnovan.ims.client.common.devcontrol.BooleanDevControl;
import net.dalnovan.ims.client.common.devcontrol.DeviceControlFactory;
import net.dalnovan.ims.client.common.devcontrol.DeviceControlType;
import net.dalnovan.ims.client.common.devcontrol.IDeviceControl;
import net.dalnovan.ims.client.common.dialogs.MissedInvitationDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.ConduitKindType;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.Hierarchy;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IncidentMember;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.MemberRemovalReason;
import net.dalnovan.ims.client.model.MemberStatus;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.client.model.SecureState;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.videoresources.stopVideo;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentManager;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.InvitationFrame;
import net.rendara.ims.client.iws.guirevamp.IwsPanel;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on inherited helpers for node lookup (getIncidentNode, getMemberNodeFromIncident,
 * getEndpointNode), for decode, and for sendEvent and logEvent.
 */
public class MemberEventHandler extends AbstractEventHandler {
	private static Log logger = LogFactory.getLog(MemberEventHandler.class);

	@Override
	public void handleEvent(MLEvent event) throws MLHandlerException {
		// A null event is logged at debug level and ignored rather than raising
		// MLHandlerException.
		if (event == null) {
			logger.debug("Null event passed");
			return;
		}

		// Only three event types do work here. Four more are accepted silently as notifications of
		// requests this class sends. Any other type only logs a warning.
		if (EventType.REQ_EXTERNAL_CHANNEL == event.getEventType()) {
			handleExternalChannelReq(event);
		} else if (EventType.REMOVE_INCIDENT_MEMBER == event.getEventType()) {
			handleRemoveIncidentMember(event);
		} else if (EventType.UPDATE_INCIDENT_MEMBER == event.getEventType()) {
			handleUpdateIncidentMember(event);
		} else if (EventType.SELECT_EXTERNAL_CHANNEL == event.getEventType()) {
			// notification only

		} else if (EventType.SEND_DTMF_DIGITS == event.getEventType()) {
			// notification only

		} else if (EventType.REMOVE_MEMBER == event.getEventType()) {
			// notification only
		} else if (EventType.MOVE_MEMBER == event.getEventType()) {
			// notification only
		} else {
			String msg = "Unhandled event: " + event.getEventType();
			logger.warn(msg);

		}

	}

	/**
	 * Fire-and-forget: unlike sendDeviceControlReq, the event is not marked as a request and is
	 * not registered in RequestedEventStore.
	 */
	public void sendRemoveMember(String incidentId, String endpointId) {
		MLEventImpl event = new MLEventImpl(EventType.REMOVE_MEMBER);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", endpointId);

		sendEvent(event);
	}

	/**
	 * Asks for the endpoint to be moved from the source incident to the destination incident; both
	 * are given by network id.
	 */
	public void sendMoveMember(String sourceIncident, String targetIncident,
			String endpointId) {
		MLEventImpl event = new MLEventImpl(EventType.MOVE_MEMBER);
		event.setProperty("SourceIncidentNetId", sourceIncident);
		event.setProperty("DestinationIncidentNetId", targetIncident);
		event.setProperty("EndpointId", endpointId);

		sendEvent(event);
	}

	/**
	 * index is the channel key the user picked; handleExternalChannelReq passes it through as
	 * returned by the prompt.
	 */
	public void sendSelectExternalChannel(String incidentId,
			String endpointId, String index) {
		MLEventImpl event = new MLEventImpl(EventType.SELECT_EXTERNAL_CHANNEL);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", endpointId);
		event.setProperty("Channel", index);

		sendEvent(event);
	}
	
	/**
	 * The whole digit string is sent as one tone sequence, not as one event per digit.
	 */
	public void sendDTMFDigit(String incidentId,
			String endpointId, String digits) {
		MLEventImpl event = new MLEventImpl(EventType.SEND_DTMF_DIGITS);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", endpointId);
		event.setProperty("ToneSequence", digits);

		sendEvent(event);
	}
	
	
	/**
	 * The outgoing control is nested as DevCntrl holding BinaryCntrl holding Name and Val, so only
	 * boolean controls can be requested through this method.
	 */
	public void sendDeviceControlReq(String incidentId, String endpointId,
			String identifier, Boolean value) {
		MLEventImpl event = new MLEventImpl(EventType.DEIVCE_CTRL_REQ);
		
		event.setIsRequest();
		// The request id is the current time in milliseconds as a decimal string, and it is the
		// key under which the event is stored below.
		event.setReqId(Long.toString(System.currentTimeMillis()));

		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", endpointId);

		Map<String, Object> binaryCtrl = new HashMap<String, Object>();
		binaryCtrl.put("Name", identifier);
		binaryCtrl.put("Val", value);
		
		Map<String, Object> devCtrl = new HashMap<String, Object>();
		devCtrl.put("BinaryCntrl", binaryCtrl);
		
		event.setProperty("DevCntrl", devCtrl);
		
		RequestedEventStore eventStore = RequestedEventStore.getInstance();
		// Registering before sendEvent means the entry already exists whenever a reply is looked
		// up by this request id.
		eventStore.addEvent(event.getReqId(), event);

		sendEvent(event);
	}
	
	/**
	 * Asks the user to pick one of the offered media channels and sends the
	 * selection back.
	 * 
	 * @param event
	 * @throws MLHandlerException
	 */
	private void handleExternalChannelReq(MLEvent event)
			throws MLHandlerException {
		IncidentMLNode incidentNode = getIncidentNode(event);
		if (incidentNode == null) {
			throw new MLHandlerException("Incident doesn't exist");
		}

		EndpointMLNode epNode = this.getMemberNodeFromIncident(incidentNode,
				event);
		if (epNode == null) {
			throw new MLHandlerException("Endpoint doesn't exist");
		}
		
		// Channels is required; the other two checks above likewise turn a missing incident or
		// endpoint into MLHandlerException.
		if (event.getProperty("Channels") == null) {
			throw new MLHandlerException("Channel selection doesn't exist");
		}

		// Expected as space-separated index:name pairs, in the form parseChannelDescription reads.
		String channels = event.getProperty("Channels").toString();

		String index = prompotChannelSectionReq(incidentNode, epNode, channels);

		// Nothing is sent when the prompt returns null or an empty string.
		if (StringUtils.isNotEmpty(index)) {
			sendSelectExternalChannel(incidentNode.getId(), epNode.getId(),
					index);

		}

	}

	/**
	 * Order matters: the membership object is read before removeMemberShip drops it, because the
	 * removal reason, the GUI notification and the device-control cleanup all still need it.
	 */
	private void handleRemoveIncidentMember(MLEvent event)
			throws MLHandlerException {

		IncidentMLNode incidentNode = getIncidentNode(event);
		if (incidentNode == null) {
			throw new MLHandlerException("Incident doesn't exist");
		}

		EndpointMLNode epNode = this.getMemberNodeFromIncident(incidentNode,
				event);
		if (epNode == null) {
			throw new MLHandlerException("Endpoint doesn't exist");
		}

		// Detaches the endpoint from the incident tree first and then from every conduit of the
		// incident.
		incidentNode.removeChild(epNode);
		removeConduitRef(incidentNode, epNode);
		IncidentMember memberShip = epNode.getIncidentMember(incidentNode);
		memberShip.removeAllDevControl();
		removeMemberShip(incidentNode, epNode);

		// Only endpoints in the HIDDEN or DOWN state are also dropped from the global endpoint
		// list, chosen by node type; endpoints in any other state stay listed.
		if(MLNode.NodeState.HIDDEN == epNode.getState() || MLNode.NodeState.DOWN == epNode.getState()) {
			MLEndpointListManager epListMgr = AppContext.instance().getEpListMgr();
			if (MLNode.NodeType.RESOURCE == epNode.getNodeType()) {
				SysConfigurator sysCfg = SysConfigurator.getInstance();
				// If the removed resource is the configured helpervnic, its video is stopped and
				// the vnicCurrInc setting is cleared.
				if (epNode.getId().equals(sysCfg.getConfigAsString("helpervnic"))) {
					stopVideo vidStop = new stopVideo();
					vidStop.stopVideo();
					SysConfigurator.getInstance().setConfig("vnicCurrInc", "");
				}
				epListMgr.removeFromList(epNode, EndpointListTypeEnum.RESOURCE.toString());
					
			} else if (MLNode.NodeType.IWS == epNode.getNodeType()) {
				epListMgr.removeFromList(epNode, EndpointListTypeEnum.IWS.toString());
			}
			
		}
		
		// The invitation frame of this incident, if there is one, supplies the endpoint that sent
		// the invitation; it is needed only for the missed-invitation popup.
		IncidentManager incMgr = IncidentsFrame.getInstance().getIncidentMgr();
		IncidentFrame incFrame = incMgr
				.getIncidentFrame(incidentNode);
		EndpointMLNode invitingEp = null;
		InvitationFrame invFrame = incMgr.getInvitationFrame(incFrame);
		if(invFrame != null) {
			invitingEp = invFrame.getSrouceEP();
		}

		
		MemberRemovalReason reason = processRemovalReason(event, epNode, memberShip);
		
		fireMemberRemove(incidentNode, epNode, memberShip, reason);
		
		// The popup appears only for an invitation timeout for which an invitation frame was
		// found.
		if(reason == MemberRemovalReason.TIMEOUT && invitingEp != null) {
			popupInviteTimeout(event,incidentNode.getName(),invitingEp);
		}
		// The fixed text Left is written to the incident's activity file only when the frame has a
		// log writer.
		if (incFrame.getLogWriter() != null) 
		{
			String activityLog = (incFrame.getLogWriter().MessageFormatter(GuiUtils.getFormatedLogTime(),epNode.getNaturalName(),"Left"));
			
			incFrame.getLogWriter().writeToFile(activityLog, incFrame.getIncidentName());
		}
			
		
		logEvent(event);
	}
	
	/**
	 * Accepted members always map to LEFT. Otherwise a missing Reason means DECLINED,
	 * InvitationTimeout means TIMEOUT, InvitationCancelled means CANCELLED, and any other text
	 * stays UNKNOWN. Example: not accepted with Reason InvitationTimeout gives TIMEOUT.
	 */
	private MemberRemovalReason processRemovalReason(MLEvent event,
			EndpointMLNode epNode, IncidentMember memberShip) {
		MemberRemovalReason ret = MemberRemovalReason.UNKNOWN;
		
		if(memberShip.isAccepted()) {
			ret = MemberRemovalReason.LEFT;
		} else {
			if(event.getProperty("Reason") == null) {
				ret = MemberRemovalReason.DECLINED;
			} else {
				String reason = event.getProperty("Reason").toString();
				if("InvitationTimeout".equals(reason)) {
					ret = MemberRemovalReason.TIMEOUT;
				} else if("InvitationCancelled".equals(reason)){
					ret = MemberRemovalReason.CANCELLED;
				}
					
			}
		}
		return ret;
	}
	
	/**
	 * Covers three cases: the endpoint is already a member, it is known but not in this incident,
	 * or it is unknown and must be created. The last two set isNew so that the GUI adds it.
	 */
	private void handleUpdateIncidentMember(MLEvent event)
			throws MLHandlerException {
		IncidentMLNode incidentNode = getIncidentNode(event);
		if (incidentNode == null) {
			throw new MLHandlerException("Incident doesn't exist");
		}

		// Null when the endpoint is not yet a child of this incident.
		MLNode epNode = this.getMemberNodeFromIncident(incidentNode, event);

		EndpointEventHandler epHandler = DefaultEventHandlerFactory.ENDPOINT_HANDLER;

		boolean isNew = false;
		if (epNode == null) {
			// not part of incident yet...
			// check if it is known already
			epNode = getEndpointNode(event);
			// A newly created node starts HIDDEN. It is registered in the IWS or resource list by
			// node type; nodes of any other type are not listed.
			if (epNode == null) {
				// create node and add to M-Link
				epNode = epHandler.createEndpointNode(event);
				// Filled in before registration so the list manager gets a node with its name and
				// other details; the later call applies the same properties again.
				updateEndpointInfo(epNode, event);
				
				((EndpointMLNode)epNode).setState(MLNode.NodeState.HIDDEN);
				MLEndpointListManager epListMgr = AppContext.instance().getEpListMgr();
				
				if (MLNode.NodeType.IWS == epNode.getNodeType()) {
					epListMgr.addIws(epNode);
				} else if (MLNode.NodeType.RESOURCE == epNode.getNodeType()) {
					epListMgr.addResrouce(epNode);
				}
			} else if (epNode != null
					&& MLNode.NodeState.DOWN == epNode.getState()) {
				// a endpoint node removed from incident, but endpoint list still have it.
				((EndpointMLNode)epNode).setState(MLNode.NodeState.HIDDEN);
			}
			// always add
			incidentNode.addChild(epNode);
			// True both for a brand-new node and for a known node re-attached to this incident.
			isNew = true;
		}

		// updateMemberShip creates the IncidentMember if it is missing, and updateDevControl
		// depends on that because it reads the membership without a null check.
		updateEndpointInfo(epNode, event);
		IncidentMember member = updateMemberShip(
				(EndpointMLNode) epNode, incidentNode, event.getAllProperties());
		updateDevControl((EndpointMLNode) epNode, incidentNode, event);

		fireMemberUpdate(incidentNode, (EndpointMLNode) epNode, isNew);


		// Called only after fireMemberUpdate, which reads isMemberStatusChanged on this member.
		member.clearUpdates();
		IncidentsFrame incidentsFrame = IncidentsFrame.getInstance();
		IncidentManager inicdentmanager = incidentsFrame.getIncidentMgr();
		IncidentFrame incFrame = inicdentmanager.getIncidentFrame(incidentNode);		
		
		// The raw Status value is written to the activity file only when a log writer, an incident
		// name and a Status property all exist.
		if (incFrame.getLogWriter() != null && epNode != null && event != null && incFrame.getIncidentName() !=null 
			&& event.getAllProperties() != null && event.getAllProperties().get("Status") !=null) 
		{
			String activityLog = (incFrame.getLogWriter().MessageFormatter(GuiUtils.getFormatedLogTime(),epNode.getNaturalName(), event.getAllProperties().get("Status").toString()));
			
			incFrame.getLogWriter().writeToFile(activityLog, incFrame.getIncidentName());
		}
			
		
		logEvent(event);
	}

	/**
	 * Incoming DevCntrl is a list of maps, each with Type, Name and Val. A control is matched by
	 * Name, created through the factory when absent, and given its new value. Adding a control to
	 * a resource sets the capability-changed flag that fireMemberUpdate later uses to rebuild the
	 * panel.
	 */
	@SuppressWarnings("unchecked")
	private void updateDevControl(EndpointMLNode endpoint, IncidentMLNode incident,
			MLEvent event) {
		if(event.getProperty("DevCntrl")  != null) {
			IncidentMember member = endpoint.getIncidentMember(incident);
			List<Map<String, Object>> devCtrlList = (List<Map<String, Object>>) event.getProperty("DevCntrl"); 						  
			for(Map<String, Object> devControl : devCtrlList) {
				// Each entry must carry Type, Name and Val; a missing key fails at toString.
				String typeStr = devControl.get("Type").toString();
				DeviceControlType ctrlType = DeviceControlType.parse(typeStr); 
				String identifier = devControl.get("Name").toString();
				String valueStr = devControl.get("Val").toString().trim();
				// Lookup is by Name only, so a control that already exists keeps its own type and
				// the Type field of the entry is not applied to it.
				IDeviceControl temp = member.getDevControlById(identifier);
				if(temp == null) {
					temp  = DeviceControlFactory.newInstance(ctrlType,identifier);
					member.addDevControl(temp);
					if(endpoint instanceof ResourceMLNode) {
						((ResourceMLNode)endpoint).setCapChanged();
					}
				}
					
				// Val goes through Boolean.parseBoolean, so any text other than true in any case
				// gives false.
				if(temp.getControlType() == DeviceControlType.BOOLEAN) {
					Boolean value = Boolean.parseBoolean(valueStr);
					((BooleanDevControl)temp).setValue(value);
				} else if(temp.getControlType() == DeviceControlType.RANGE) {
					
				} else if(temp.getControlType() == DeviceControlType.CHOICE) {
					
				} else if(temp.getControlType() == DeviceControlType.STRING) {
					
				}
				
			}
		}
	}

	/**
	 * Applies only the keys that are present, so a partial update leaves earlier values on the
	 * membership. The membership is created and attached to the endpoint if it does not exist yet.
	 */
	@SuppressWarnings("unchecked")
	public IncidentMember updateMemberShip(EndpointMLNode endpoint,
			IncidentMLNode incident, Map<String, Object> properties) {
		IncidentMember member = endpoint
				.getIncidentMember(incident);
		if (member == null) {
			member = new IncidentMember(incident);
			endpoint.addIncidentMember(member);
		}
		if (properties.get("CallSign") != null) {
			member.setCallSign(properties.get("CallSign").toString());
		}
		if (properties.get("Channel") != null) {
			member.setChannelUsed(properties.get("Channel").toString());
		}
		if (properties.get("Status") != null) {
			member.setMemberStatus(MemberStatus.parse(properties.get("Status")
					.toString()));
		}
		if (properties.get("UsesConduit") != null) {
			member.setConduitUsed(properties.get("UsesConduit").toString());
			// Must follow setConduitUsed, because addConduitRef reads the conduit list back from
			// the member.
			addConduitRef(incident, endpoint, member);
		}
		if (properties.get("Controllable") != null) {
			member.setControllable(Boolean.parseBoolean(properties.get(
					"Controllable").toString()));
		}
		if (properties.get("Attributes") != null) {
			updateMemberAttributes(member,
					(Map<String, String>) properties.get("Attributes"));
		}
		return member;
	}
	
	/**
	 * The location changes only when GuiUtils can parse coordinates from the map; otherwise the
	 * previous location is kept.
	 */
	private void updateMemberAttributes(IncidentMember member, Map<String, String> map) {
		Location loc = GuiUtils.parseGeoCoords(map);
		if(loc != null ) {
			member.setLocation(loc);
		}
	}

	private void removeMemberShip(IncidentMLNode incident, EndpointMLNode epNode) {
		
		epNode.removeIncidentMember(incident.getId());
	}
	
	/**
	 * Copies endpoint details from the event, decoding the text fields. With API version 1.5 or
	 * later it also builds the agency hierarchy; earlier versions only set the agency name.
	 */
	@SuppressWarnings("unchecked")
	private void updateEndpointInfo(MLNode node, MLEvent event) {
		EndpointMLNode epNode = (EndpointMLNode) node;
		if (event.getProperty("Name") != null) {
			String str = decode(event.getProperty("Name").toString());
			epNode.setName(str);
		}

		// added with API 1.5
		if (AppContext.instance().getApiVersion() >= 1.5) {
									
			if(event.getProperty("Agency") != null) {
				epNode.setAgnecyName(decode(event.getProperty("Agency").toString()));	
			}
			if (event.getProperty("Hierarchy") != null) {

				String country = null;
				// Level1, Level2, Level3 and Label are collected in that order, and absent keys
				// are skipped. Only Level1 also sets the country name.
				Map<String, String> hierarchyMap = (Map<String, String>) event.getProperty("Hierarchy");
												
				ArrayList<Hierarchy> agencyList = new ArrayList<Hierarchy>();
				ArrayList<String> names = new ArrayList<String>();
				
				if(hierarchyMap.get("Level1") != null) {
					country = decode(hierarchyMap.get("Level1"));
					epNode.setCountryName(country);
					names.add(country);
				}
				if(hierarchyMap.get("Level2") != null) {
					String level2 = decode(hierarchyMap.get("Level2"));
					names.add(level2);
				}
				if(hierarchyMap.get("Level3") != null) {
					String level3 = decode(hierarchyMap.get("Level3"));
					names.add(level3);
				}
				
				// Use label as last names if available
				if(hierarchyMap.get("Label") != null) {
					String tail = decode(hierarchyMap.get("Label"));
					names.add(tail);
				}
				
				// Each entry's unique name joins all names so far, and its level counts collected
				// entries from 1. Example: Level1 A, Level3 C and Label L give (A, A, 1), (C, AC,
				// 2) and (L, ACL, 3), so a skipped level shifts later numbers down.
				String uniqueName = "";
				int count = 1;	
				for(String name: names) {
					Hierarchy hierarchy = new Hierarchy();
					uniqueName = uniqueName + name;
					hierarchy.setUniqueName(uniqueName);
					hierarchy.setDisplayName(name);
					hierarchy.setLevel(count);
					count++;
					agencyList.add(hierarchy);
				}
				
				
				epNode.setAgencies(agencyList);
				
			}
			
			
		} else {
			if(event.getProperty("Agency") != null) {
				String agency = decode(event.getProperty("Agency").toString()); 
				epNode.setAgnecyName(agency);
			}			
		}

		if (epNode.getNodeType() == MLNode.NodeType.RESOURCE) {
			if (event.getProperty("Capability") != null) {
				((ResourceMLNode) epNode).setCapability(event.getProperty(
						"Capability").toString());
			}
		}
		// Only the exact lowercase text true marks the endpoint secure; any other value, including
		// TRUE, marks it insecure.
		if (event.getProperty("Secured") != null) {
			if ("true".equals(event.getProperty("Secured").toString())) {
				epNode.setSecureState(SecureState.SECURE);
			} else {
				epNode.setSecureState(SecureState.INSECURE);
			}
		}		
		// The index is parsed as an int and zero-padded to three digits, for example 7 becomes 007
		// and 42 becomes 042. Non-numeric text throws NumberFormatException.
		if (event.getProperty("IconIndex") != null) {			
			String iconIndex = event.getProperty("IconIndex").toString();
			int index = Integer.parseInt(iconIndex);			
			iconIndex = MessageFormat.format("{0,number,000}", index);
			node.setIconIndex(iconIndex);
		}
		
	}

	/**
	 * UsesConduit holds space-separated tokens. The wildcard token adds the endpoint to every
	 * conduit, the RADIO, ICOM and TEXTMSG tokens go to the conduit of that name, and any other
	 * token adds it to each conduit whose name equals the token.
	 */
	private void addConduitRef(IncidentMLNode incident, MLNode epNode,
			IncidentMember member) {
		String temp = member.getConduitUsed();
		if(StringUtils.isEmpty(temp)) {
			return;
		}
		String[] usedConduits = temp.split(" ");
		// Locks the incident node, the same lock that removeConduitRef takes while changing
		// conduit children.
		synchronized (incident) {
			List<ConduitNode> conduits = incident.getAllConduits();
			for (String usedConduit : usedConduits) {
				if(ConduitNameType.WILDCARD.toString().equals(usedConduit)) {
					for (ConduitNode node : conduits) {
						node.addChild(epNode);
					}
				} else if(ConduitNameType.RADIO.toString().equals(usedConduit)) {
					ConduitNode node = incident.getConduitByName(ConduitNameType.RADIO.toString());
					node.addChild(epNode);
				} else if(ConduitNameType.ICOM.toString().equals(usedConduit)) {
					ConduitNode node = incident.getConduitByName(ConduitNameType.ICOM.toString());
					node.addChild(epNode);
				} else if(ConduitNameType.TEXTMSG.toString().equals(usedConduit)) {
					ConduitNode node = incident.getConduitByName(ConduitNameType.TEXTMSG.toString());
					node.addChild(epNode);
				} else {
					for (ConduitNode node : conduits) {
						if (node.getName().equals(usedConduit)) {
							node.addChild(epNode);
						}
					}
					
				}
			}
		}
	}

	/**
	 * Removes the endpoint from every conduit of the incident that has children, whether or not
	 * the endpoint was in that conduit.
	 */
	private void removeConduitRef(IncidentMLNode incident, MLNode epNode) {
		List<ConduitNode> conduits = incident.getAllConduits();
		synchronized (incident) {
			for (ConduitNode node : conduits) {
				if (node.getChildrenCount() > 0)
					node.removeChild(epNode);
			}
		}
	}

	/**
	 * Refreshes the GUI for one member. A new member is added to the incident view with a joined
	 * or invited log line. An existing member gets its accepted status, an accepted log line on
	 * change, and a panel refresh by node type.
	 */
	private void fireMemberUpdate(IncidentMLNode incident, EndpointMLNode epNode,
			boolean isNew) {			
		boolean inIncident = inAndAccepted(incident);
		boolean mySelfOrVideoAdded = false; 
		// Parsed as local-IWS OR (video resource), so a resource's capability is compared only
		// when the endpoint is not the local workstation; the comparison ignores case.
		if(epNode.getId().equals(AppContext.instance().getLocalIws().getId())||
				epNode instanceof ResourceMLNode && ((ResourceMLNode)epNode).getCapability().equalsIgnoreCase("video")){
			mySelfOrVideoAdded = true;
		}
		StringBuilder formatTime = new StringBuilder();		
		IncidentManager incidentMgr = IncidentsFrame.getInstance()
				.getIncidentMgr();		
		IncidentFrame incFrame = incidentMgr
				.getIncidentFrame(incident);				
		
		if (isNew) {
			IncidentsFrame.getInstance().addEndpointToIncident(incident, epNode);
			// Stays ERROR only when the member is neither accepted nor invited. The invited check
			// runs second, so invited wins when both are true.
			String label = "ERROR";
			formatTime.append(GuiUtils.getFormatedLogTime());
			if (epNode.getIncidentMember(incident).isAccepted()) {
				label = I18NUtils.getString("ui.activity.log.joined",				
						GuiUtils.getFormatedLogTime(), epNode.getFormatedName());				
				
			}
			if (epNode.getIncidentMember(incident).isInvited()) {
				label = I18NUtils.getString("ui.activity.log.invited",
						GuiUtils.getFormatedLogTime(), epNode.getFormatedName());				
				
			}
			// Cleared for a new resource so the existing-member path does not rebuild its
			// capability on the next update.
			if(MLNode.NodeType.RESOURCE == epNode.getNodeType()) {
				((ResourceMLNode)epNode).clearCapChange();
			}
			            
            // Video auto-play is tried only on Windows, when the local workstation has accepted
            // this incident and the update concerns itself or a video resource.
            if(System.getProperty("os.name").contains("Windows")) {
                if(inIncident && mySelfOrVideoAdded) {
                    autoPlayVideo(incFrame);                                 
                }
            }
			incFrame.getActivityPanel().writeText(label);
			
		} else {
			IncidentMember member = epNode.getIncidentMember(incident);
			IncidentsFrame.getInstance().setMemberAcceptedStatus(incident,
					epNode, member.isAccepted());

				// Logged only on a status change that ends in accepted, so repeated updates of an
				// accepted member write nothing.
				if (member.isMemberStatusChanged() && member.isAccepted()) {
					String label = I18NUtils.getString("ui.activity.log.accepted",
							GuiUtils.getFormatedLogTime(), epNode
									.getFormatedName());
					incFrame.getActivityPanel().writeText(label);
				}
			
			if (incFrame != null) {
				if (MLNode.NodeType.IWS == epNode.getNodeType()) {
					IwsPanel panel = (IwsPanel) incFrame.getMembersPanel()
							.getMemberHolderPanel().getPanelFromMLNode(epNode);
					if (panel != null) {
                        if(System.getProperty("os.name").contains("Windows")) {
                            if(inIncident && mySelfOrVideoAdded) {
                                autoPlayVideo(incFrame);                                 
                            }
                        }
						panel.updateIconAndLabel();
					}
				} else if (MLNode.NodeType.RESOURCE == epNode.getNodeType()) {
					ChannelPanel panel = (ChannelPanel) incFrame
							.getMembersPanel().getMemberHolderPanel()
							.getPanelFromMLNode(epNode);
					if (panel != null) {
                        if(System.getProperty("os.name").contains("Windows")) {
                            if(inIncident && mySelfOrVideoAdded) {
                                autoPlayVideo(incFrame);                                 
                            }
                        }
						panel.updateIconAndLabel();
						// Rebuilds capability controls once per change, for example after
						// updateDevControl added a new control, then clears the flag.
						if (panel.getMLNode().isCapChanged()) {
							panel.initCapability();
							panel.getMLNode().clearCapChange();
						}

						panel.updateDevControlState();
					}

				}

			}
		}
	}
	
	/**
	 * Returns whether the local workstation is a child of the incident with status ACCEPTED; false
	 * when it is not a child at all.
	 */
	private boolean inAndAccepted(IncidentMLNode incident) {
		for(MLNode mem: incident.getChildren()) {
			if (mem instanceof IwsMLNode) {
				if(mem.getId().equals(AppContext.instance().getLocalIws().getId())) {
					return ((IwsMLNode)mem).getIncidentMember(incident).getMemberStatus().equals(MemberStatus.ACCEPTED);
				}
			}
		}
		return false;
   }
    
    /**
     * Auto-play is on unless AutoPlayEnabled is set to something other than true in any case. The
     * first VIDEO conduit is used. The helpervnic conduit is switched on in its panel only, and
     * any other video conduit is sent an RX enable unless the invitation is still pending. Any
     * exception is logged so the member update can still finish.
     */
    private void autoPlayVideo(IncidentFrame incFrame) {
    try{            
            //Check if AutoPlayEnabled is false before proceeding
            String enabled = IWSProperties.getInstance()
                    .getAppProperty("AutoPlayEnabled");
            if(enabled == null || enabled.equalsIgnoreCase("true")){
                boolean VideoConduit = false;
                IncidentMLNode incMLNode = incFrame.getMLNode();
                List<ConduitNode> ConduitInfo = incMLNode.getAllConduits();
                MLNode videoNode = null;
                for(int i = 0;i < ConduitInfo.size();i++){
                    //Test for a Video Conduit
                    if(ConduitInfo.get(i).getType().equals(ConduitKindType.VIDEO)){
                        VideoConduit = true;
                        videoNode = ConduitInfo.get(i);
                        break;
                    }
                }
                if(VideoConduit){
                    ChannelPanel panel = (ChannelPanel)incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromUri(new IwsUri(videoNode.getId()));
                    SysConfigurator sysCfg = SysConfigurator.getInstance();
                    ConduitEventHandler conduitHandler = DefaultEventHandlerFactory.CONDUIT_HANDLER;
                    //If the conduit is a VNIC Conduit and Vlc is not already on then turn Vlc on
                    
                    if(videoNode.getId().equals(sysCfg.getConfigAsString(
                        "helpervnic"))){
                        if(!panel.getVideoOn()){
                            panel.setVideoOn(true);
                        }
                        //return since we are playing the VNIC Conduit
                        return;
                    }
                    
                    //Enable video Rx unless the incident invitation is still pending
                    if(!incFrame.isBeingInvited()){ 
                        conduitHandler.sendRXEnable(incFrame.getMLNode().getId(),videoNode.getId(),true);
                    }
                }
            }
        }
        catch(Exception e){
            logger.error("Failed to auto start video.");
            logger.error("",e);
        }
    }

	/**
	 * Hands removal to IncidentsFrame together with the old membership and the reason.
	 */
	private void fireMemberRemove(IncidentMLNode incident, MLNode epNode, IncidentMember member, 
			MemberRemovalReason reason) {

		IncidentsFrame.getInstance().removeEndpointFromIncident(incident,
				epNode, member, reason);
	}

	/**
	 * Shows the parsed channel list in the incident's frame, labelled with the endpoint name, and
	 * returns the value the prompt gives back.
	 */
	private String prompotChannelSectionReq(IncidentMLNode incidentNode,
			EndpointMLNode epNode, String channels) {

		Map<Integer, String> channelMap = parseChannelDescription(channels);
		IncidentManager incidentMgr = IncidentsFrame.getInstance()
				.getIncidentMgr();
		IncidentFrame incFrame = incidentMgr
				.getIncidentFrame(incidentNode);
		String value = incFrame.promptMediaChannel(channelMap, epNode
				.getFormatedName());
		return value;
	}

	/**
	 * Splits on single spaces and fills one map. Example: 1:A 2:B gives 1 mapped to decoded A and
	 * 2 mapped to decoded B. A repeated index keeps the later name.
	 */
	private Map<Integer, String> parseChannelDescription(String channels) {
		Map<Integer, String> channelMap = new HashMap<Integer, String>();
		String[] temp = channels.split(" ");
		for (String channel : temp) {
			parseSingleChannelDescription(channelMap, channel);
		}

		return channelMap;
	}

	/**
	 * Text before the first colon must be an integer and the name after it is passed through
	 * decode. A token without a colon throws, and parts after a second colon are ignored.
	 */
	private Map<Integer, String> parseSingleChannelDescription(
			Map<Integer, String> channelMap, String channels) {

		String[] temp = channels.split(":");
		for (int i = 0; i < temp.length; i++) {
			channelMap.put(Integer.parseInt(temp[0]), decode(temp[1]));
		}

		return channelMap;
	}
    /**
	 * When an incident invite times out, we popup a dialog to 
	 * notify the user about the missed invitation.
	 * 
	 * if disableMissedInviation set to true in the configuration file, no 
	 * popup will be shown.
	 * 
	 * @param event
	 * @param incidentName
	 * @param node
	 */
	private void popupInviteTimeout(MLEvent event, String incidentName, MLNode node) {
		logger.info("Incident invitation is not answered");
		if (isNotificationDisabled()) {
			logger.info("Missed incident notification is disabled");
			return;
		}

		// A single dialog is kept on IncidentsFrame: the first timeout creates and stores it, and
		// later timeouts add entries to it, then it is shown again.
		MissedInvitationDialog dialog = IncidentsFrame.getInstance().getMissInviteDialog();		
		if(dialog == null) {
			dialog = new MissedInvitationDialog(IncidentsFrame.getInstance(), incidentName,
					node.getFormatedName());
			IncidentsFrame.getInstance().setMissedInviteDialog(dialog);
		} else {
			dialog.addMissInvitation(incidentName,node.getFormatedName());
		}
		dialog.setVisible(true);		

	}
	
	/**
	 * Defaults to false, so popups are shown unless the disableMissedInviation property reads true
	 * in any case.
	 */
	private boolean isNotificationDisabled() {
		IWSProperties iwsProperties = IWSProperties.getInstance();
		String value = iwsProperties.getAppPPropertyWithDefault("disableMissedInviation", "false");
		return Boolean.parseBoolean(value);		
	}
	
}
