/*
 * Applies endpoint definition, removal and update events to the client's endpoint list and to any
 * open incident windows. handleEvent dispatches on event type. A definition finds or creates the
 * IWS or resource node, copies the event's properties onto it and adds it to the list; for
 * resources this depends on the METYPE configuration. An update copies properties onto a known
 * node. If a tracked property changed, it notifies the list manager and refreshes the member
 * panels of the endpoint's incidents, or it decays the node when the status marks it removed. A
 * removal drops the node's data from the list.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dalnovan.ims.app.event.handlers.MLHandlerException;
import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.Hierarchy;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.client.model.SecureState;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentManager;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsPanel;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

public class EndpointEventHandler extends AbstractEventHandler {

    private static Log logger = LogFactory.getLog(EndpointEventHandler.class);

    @Override
    public void handleEvent(MLEvent event) throws MLHandlerException {
        // Null events are only logged. Any type other than the three endpoint events raises
        // MLHandlerException, so only these types may be routed here.
        if (event == null) {
            logger.debug("Null event passed");
            return;
        } else if (EventType.DEFINE_ENDPOINT == event.getEventType()) {
            handleDefineEndpoint(event);
        } else if (EventType.REMOVE_ENDPOINT == event.getEventType()) {
            handleRemoveEndpoint(event);
        } else if (EventType.UPDATE_ENDPOINT == event.getEventType()) {
            handleUpdateEndpoint(event);
        } else {
            String msg = "Unhandled event: " + event.getEventType();
            throw new MLHandlerException(msg);
        }
    }

    private void handleDefineEndpoint(MLEvent event) throws MLHandlerException {
        // Type must be present, because toString is called on it unguarded; types other than IWS,
        // RESOURCE and UNKNOWN are ignored without a log entry.
        MLNode.NodeType epType = MLNode.NodeType.parse(event.getProperty("Type").toString());
        MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
        MLNode node = null;
        if (MLNode.NodeType.IWS == epType || MLNode.NodeType.RESOURCE == epType) {
            // A node already in the base list is reused, so a repeated definition refreshes it
            // instead of making a second node. It is still updated with isNew true, which blanks
            // GroupName, GroupId and Capability when the event omits them.
            node = getEndpointNode(event);
            if (node == null) {
                node = createEndpointNode(event);
            }
            updateEndpointInfo(node, event, true);

            if (MLNode.NodeType.IWS == epType) {
                listMgr.addIws(node);
            } else if (MLNode.NodeType.RESOURCE == epType) {
                // Without a METYPE setting every resource is added. With one, its JSON text is
                // searched: "@Command" admits any resource, "@Team" admits only resources whose
                // capability contains "talkgroup", and a setting with neither marker admits none.
                // When both markers are present and the resource is talkgroup-capable, addResrouce
                // is called twice.
                if(SysConfigurator.getInstance().getConfig("METYPE") != null) {
                    if(((JSONArray)SysConfigurator.getInstance().getConfig("METYPE")).toString().contains("@Team")) {
                        if(((ResourceMLNode)node).getCapability().contains("talkgroup")) {
                            listMgr.addResrouce(node);
                        }
                    }
                    if(((JSONArray)SysConfigurator.getInstance().getConfig("METYPE")).toString().contains("@Command")) {
                        listMgr.addResrouce(node);
                    }
                } else {
                    listMgr.addResrouce(node);
                }
            }
        } else if (MLNode.NodeType.UNKNOWN == epType) {
            logger.error("Unknown endpoint type.");
        }

    }

    private void handleRemoveEndpoint(MLEvent event) throws MLHandlerException {
        MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
        EndpointMLNode epNode = getEndpointNode(event);
        // An id the list does not know is ignored, not reported.
        if (epNode != null) {
            listMgr.removeAllNodeData(epNode);
        }
    }

    private void handleUpdateEndpoint(MLEvent event) throws MLHandlerException {
        EndpointMLNode epNode = getEndpointNode(event);
        // Only known endpoints are updated, and an update never creates a node. isNew is false
        // here, so absent properties keep their current values.
        if (epNode != null) {
            updateEndpointInfo(epNode, event);
            fireNodeUpdate(epNode);
        }
    }

    protected MLNode createEndpointNode(MLEvent event) throws MLHandlerException {
        // EndpointId, IconIndex and Type must all be present. The node starts with no name and the
        // raw icon index, both replaced by updateEndpointInfo. It is in the down state until a
        // Status property says otherwise.
        String id = event.getProperty("EndpointId").toString();
        String iconIndex = event.getProperty("IconIndex").toString();
        MLNode.NodeType epType = MLNode.NodeType.parse(event.getProperty("Type").toString());
        EndpointMLNode node = null;
        if (MLNode.NodeType.IWS == epType) {
            node = new IwsMLNode(id, null, iconIndex);
        } else if (MLNode.NodeType.RESOURCE == epType) {
            node = new ResourceMLNode(id, null, iconIndex);
        } else {
            // handleDefineEndpoint calls this only for IWS and RESOURCE types, so that path never
            // reaches this branch.
            throw new MLHandlerException("Invalid node type for endpoint: " + id);
        }
        node.setDownState();
        return node;
    }

    private void updateEndpointInfo(MLNode node, MLEvent event) {
        updateEndpointInfo(node, event, false);
    }

    /**
     * isNew separates a definition from an update: for a new node, an absent GroupName, GroupId or
     * Capability is reset to an empty string, while an update leaves the existing value. Name,
     * group, agency and hierarchy text arrive URL-encoded and are decoded before use.
     */
    private void updateEndpointInfo(MLNode node, MLEvent event, boolean isNew) {
        EndpointMLNode epNode = (EndpointMLNode)node;
        if (event.getProperty("Name") != null) {
            String str = decode(event.getProperty("Name").toString());
            epNode.setName(str);
        }

        if (event.getProperty("GroupName") != null) {
            String str = decode(event.getProperty("GroupName").toString());
            epNode.setGroupName(str);
        } else if (event.getProperty("GroupName") == null && isNew) {
            epNode.setGroupName("");
        }

        if (event.getProperty("GroupId") != null) {
            String str = decode(event.getProperty("GroupId").toString());
            epNode.setGroupId(str);
        } else if (event.getProperty("GroupId") == null && isNew) {
            epNode.setGroupId("");
        }

        // From API version 1.5 the event may also carry a Hierarchy map; older versions supply
        // only the Agency name.
        if (AppContext.instance().getApiVersion() >= 1.5) {
            if (event.getProperty("Agency") != null) {
                epNode.setAgnecyName(decode(event.getProperty("Agency").toString()));
            }

            if (event.getProperty("Hierarchy") != null) {
                String country = null;
                Map<String, String> hierarchyMap = (Map<String, String>) event.getProperty("Hierarchy");
                ArrayList<Hierarchy> agencyList = new ArrayList<Hierarchy>();
                ArrayList<String> names = new ArrayList<String>();
                // Level1 also becomes the endpoint's country name.
                if (hierarchyMap.get("Level1") != null) {
                    country = decode(hierarchyMap.get("Level1"));

                    epNode.setCountryName(country);
                    names.add(country);
                }
                if (hierarchyMap.get("Level2") != null) {
                    String level2 = decode(hierarchyMap.get("Level2"));
                    names.add(level2);
                }
                if (hierarchyMap.get("Level3") != null) {
                    String level3 = decode(hierarchyMap.get("Level3"));
                    names.add(level3);
                }

                if (hierarchyMap.get("Label") != null) {
                    String tail = decode(hierarchyMap.get("Label"));
                    names.add(tail);
                }

                // Absent levels are skipped, so the names present are numbered consecutively from
                // 1. Each unique name joins all names up to it with no separator. Example: Level1
                // "US", no Level2, Level3 "Ops" and Label "East" give levels 1, 2 and 3, with
                // unique names "US", "USOps" and "USOpsEast".
                String uniqueName = "";
                int count = 1;
                for (String name : names) {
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
            if (event.getProperty("Agency") != null) {
                String agency = decode(event.getProperty("Agency").toString());
                epNode.setAgnecyName(agency);
            }
        }

        // Talk group info
        if (event.getProperty("Capability") != null) {
            epNode.setCapability(event.getProperty("Capability").toString());
            // Capability text containing "talkgroup" turns the talk group state on, and any other
            // text turns it off, so every Capability property sets the state one way or the other.
            if(epNode.getCapability().contains("talkgroup")) {
                logger.info(epNode.getName() + " is Talkgroup enabled");
                epNode.setTalkGroupState(true);
            }

            if(!epNode.getCapability().contains("talkgroup")) {
                logger.info(epNode.getName() + " is Talkgroup disabled");
                epNode.setTalkGroupState(false);
            }
        } else if (event.getProperty("Capability") == null && isNew) {
            epNode.setCapability("");
            
        }

        if (event.getProperty("Secured") != null) {
            // Only the exact text "true" marks the endpoint secure; any other value marks it
            // insecure, and an absent property leaves the state unchanged.
            if ("true".equals(event.getProperty("Secured").toString())) {
                epNode.setSecureState(SecureState.SECURE);
            } else {
                epNode.setSecureState(SecureState.INSECURE);
            }
        }

        if (event.getProperty("Status") != null) {
            String epStatus = event.getProperty("Status").toString();
            // An empty status leaves the state alone. Any non-empty value other than up, busy or
            // offline marks the node REMOVED, which fireNodeUpdate turns into a decay.
            if (StringUtils.isNotEmpty(epStatus)) {
                if (epStatus.equals("up")) {
                    epNode.setAlive();
                } else if (epStatus.equals("busy")) {
                    epNode.setBusy();
                } else if (epStatus.equals("offline")) {
                    epNode.setOffline();
                } else {
                    epNode.setState(MLNode.NodeState.REMOVED);
                }
            }
        }

        if (event.getProperty("IconIndex") != null) {
            String iconIndex = event.getProperty("IconIndex").toString();
            // The value must be an integer string or parseInt throws. It is stored zero-padded to
            // at least three digits, so "7" becomes "007" and "42" becomes "042".
            int index = Integer.parseInt(iconIndex);
            iconIndex = MessageFormat.format("{0,number,000}", index);
            node.setIconIndex(iconIndex);
        }

        if (event.getProperty("CommunityNameList") != null) {
            // A present list replaces all earlier communities, and an empty list clears them;
            // empty names are skipped.
            List<String> communityList = (List<String>) event
                    .getProperty("CommunityNameList");
            ((EndpointMLNode)node).clearCommunities();
            for (String community : communityList) {
                if (StringUtils.isNotEmpty(community)) {
                    ((EndpointMLNode)node).addCommunity(community);
                }
            }
        }

        if (event.getProperty("Attributes") != null) {
            updateEndpointAttributes(epNode, (Map<String, String>) event
                    .getProperty("Attributes"));
        }
    }

    private void updateEndpointAttributes(EndpointMLNode epNode,
            Map<String, String> map) {
        // The location is set only when the attributes parse to one, so attributes that yield no
        // location keep the previous position.
        Location loc = GuiUtils.parseGeoCoords(map);
        if (loc != null) {
            epNode.setLocation(loc);
        }
    }

    private void fireNodeUpdate(MLNode node) throws MLHandlerException {
        MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
        // A REMOVED node is decayed instead of being announced as updated.
        if (node.getState() == MLNode.NodeState.REMOVED) {
            listMgr.decayNode(node);
        } else {
            EndpointMLNode epNode = (EndpointMLNode)node;
            // Listeners and incident panels are notified only when at least one of these change
            // flags is set.
            if (epNode.hasAgencyChanged() || epNode.hasCommunityChanged() ||
                    epNode.hasSecureStateChanged() ||
                    epNode.hasStateChanged() ||
                    epNode.hasGroupChanged() ||
                    epNode.hasIconChanged() ||
                    epNode.hasLocationChanged()) {
                listMgr.fireNodeUpdate(node);
                updateIncidentMember(node);
            }
        }
    }

    private void updateIncidentMember(MLNode node) {
        EndpointMLNode epNode = (EndpointMLNode)node;
        List<IncidentMLNode> incidents = epNode.getParticipatedIncidents();
        // Incidents without an open frame are skipped. The member panel is cast by node type: IWS
        // to IwsPanel and resource to ChannelPanel.
        for (IncidentMLNode incident : incidents) {
            IncidentManager incidentMgr = IncidentsFrame.getInstance()
                    .getIncidentMgr();
            IncidentFrame incFrame = incidentMgr.getIncidentFrame(incident);
            if (incFrame != null) {
                if (MLNode.NodeType.IWS == node.getNodeType()) {
                    IwsPanel panel = (IwsPanel) incFrame.getMembersPanel()
                            .getMemberHolderPanel().getPanelFromMLNode(epNode);
                    if (panel != null) {
                        panel.updateIconAndLabel();
                    }
                } else if (MLNode.NodeType.RESOURCE == node.getNodeType()) {
                    ChannelPanel panel = (ChannelPanel) incFrame
                            .getMembersPanel().getMemberHolderPanel()
                            .getPanelFromMLNode(epNode);
                    if (panel != null) {
                        panel.updateIconAndLabel();
                        // Capability is re-read into the channel panel only when it changed, and
                        // the flag is cleared afterwards so the next update does not repeat the
                        // work.
                        if (panel.getMLNode().isCapChanged()) {
                            panel.initCapability();
                            panel.getMLNode().clearCapChange();
                        }
                    }
                }
            }
        }
    }
}
