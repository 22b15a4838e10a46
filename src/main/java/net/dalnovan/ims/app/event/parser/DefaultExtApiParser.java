/*
 * Implements the MLAPI/1.0 message format on top of AbstractExtApiParser. toEventMessage builds
 * the DOM through the base class, and the helper serializes it with a protocol header in front.
 * toEventObjects parses the text, fixes the parser version once, and passes the first Message
 * element to the base class. The base class then calls parseEventWithSpecialRules, which
 * dispatches by event type to private methods that turn repeated or nested child elements into
 * lists and maps of properties. appendSpecialElements adds nothing, so output comes only from the
 * generic property walk.
 */
package net.dalnovan.ims.app.event.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultExtApiParser extends AbstractExtApiParser {

    /**
     * Used when the incoming message has no version attribute or only a non-positive one.
     */
    private static final float DEFAULT_VERSION = 1.0f;

    // use protocol version as class name to indicate the class type and version
    public static final String PARSER_CLASS = "MLAPI/1.0";

    public DefaultExtApiParser() {
    }

    /**
     * A null list throws here, and an empty list throws inside buildDocument.
     */
    public String toEventMessage(List<MLEvent> events)
            throws MLMessageParserException {
        if (events == null) {
            throw new MLMessageParserException("event can't be null");
        }

        Document doc = buildDocument(events);
        String xmlStr = apiHelper.toXMLString(doc);

        return xmlStr;
    }

    /**
     * Returns null rather than an empty list when the message is null or empty, or when it has no
     * Message element. Only the first Message element is read.
     */
    public List<MLEvent> toEventObjects(String message)
            throws MLMessageParserException {
        List<MLEvent> events = null;

        if (StringUtils.isEmpty(message)) {
            return events;
        }

        Document dom = apiHelper.parse(message.trim());
        // The version is set before events are parsed, from the Message version attribute.
        setVersion(dom);

        NodeList nodeList = dom.getElementsByTagName("Message");
        if (nodeList.getLength() == 0) {
            return events;
        }

        events = parseEventsFromMessageNode(nodeList.item(0));
        return events;
    }

    /**
     * The version is decided only on the first call, because later messages see it already set.
     * Example: a missing attribute or "0" gives 1.0, and "2.1" gives 2.1.
     */
    private void setVersion(Document dom) {
        if (super.getVersion() == UNKNOW_VERSION) {
            float version = parseVersionFromDom(dom);
            if (version > 0) {
                // The float argument selects the inherited setVersion(float) rather than this
                // private overload.
                setVersion(version);
            } else {
                setVersion(DEFAULT_VERSION);
            }
        }
    }

    /**
     * Each Member or Conduit element child is collapsed to a flat map by getProperties. Example:
     * two Member and one Conduit give a Member list of two maps and a Conduit list of one. A list
     * is stored only when it is non-empty.
     */
    private void parseDefineIncident(MLEvent event, Node node) {

        if (EventType.DEFINE_INCIDENT.toString().equals(node.getNodeName())) {
            NodeList children = node.getChildNodes();
            MLEventImpl eventImpl = (MLEventImpl) event;

            List<Map> memberList = new ArrayList<Map>();
            List<Map> conduitList = new ArrayList<Map>();

            for (int i = 0; i < children.getLength(); i++) {
                Node data_node = children.item(i);
                String nodeName = data_node.getNodeName();

                if (Node.ELEMENT_NODE == children.item(i).getNodeType()) {
                    if (nodeName.equals("Member")) {
                        Map<String, Object> properties = getProperties(data_node
                                .getChildNodes());
                        memberList.add(properties);
                    } else if (nodeName.equals("Conduit")) {
                        Map<String, Object> properties = getProperties(data_node
                                .getChildNodes());
                        conduitList.add(properties);
                    }
                }
            }
            // add the member and conduit lists to eventImpl
            if (memberList.size() > 0) {
                eventImpl.setProperty("Member", memberList);
            }

            if (conduitList.size() > 0) {
                eventImpl.setProperty("Conduit", conduitList);
            }
        }
    }

    /**
     * Handles both define and update endpoint events. Location children become a list of maps,
     * CommunityNameList becomes a list of CommunityName texts, and Attributes becomes a
     * name-to-value map built from Attr entries.
     */
    private void parseDefineEndpoint(MLEvent event, Node node) {

        if (EventType.DEFINE_ENDPOINT.toString().equals(node.getNodeName())
                || EventType.UPDATE_ENDPOINT.toString().equals(
                node.getNodeName())) {
            NodeList children = node.getChildNodes();
            MLEventImpl eventImpl = (MLEventImpl) event;
            List<Map> locationList = new ArrayList<Map>();

            for (int i = 0; i < children.getLength(); i++) {
                Node data_node = children.item(i);
                String nodeName = data_node.getNodeName();

                if (Node.ELEMENT_NODE == children.item(i).getNodeType()) {
                    if (nodeName.equals("Location")) {
                        Map<String, Object> properties = getProperties(data_node
                                .getChildNodes());
                        locationList.add(properties);
                    } else if (nodeName.equals("CommunityNameList")) {
                        List<String> communityList = getListProperties(
                                data_node.getChildNodes(), "CommunityName");
                        if (communityList.size() > 0) {
                            eventImpl.setProperty("CommunityNameList",
                                    communityList);
                        }
                    } else if (nodeName.equals("Attributes")) {
                        Map<String, String> nameValueMap = getKeyValuePair(
                                data_node.getChildNodes(), "Attr");
                        if (nameValueMap.size() > 0) {
                            eventImpl.setProperty("Attributes", nameValueMap);
                        }
                    }

                    // appending the Hierarchy node child "Level1","Level2",
                    // "Level3" and "Label"
                    if (nodeName.equals("Hierarchy")) {
                        NodeList subDataNode = data_node.getChildNodes();
                        Map<String, String> hierarchyMap = new HashMap<String, String>();
                        Node n = null;

                        for (int j = 0; j < subDataNode.getLength(); j++) {
                            n = subDataNode.item(j);

                            // getTextContent includes the text of any nested elements. Children
                            // other than the four names are ignored.
                            if (Node.ELEMENT_NODE == n.getNodeType()) {
                                if (n.getNodeName().equals("Level1")) {
                                    hierarchyMap.put("Level1", n.getTextContent()
                                            .trim());
                                }
                                if (n.getNodeName().equals("Level2")) {
                                    hierarchyMap.put("Level2", n.getTextContent()
                                            .trim());
                                }
                                if (n.getNodeName().equals("Level3")) {
                                    hierarchyMap.put("Level3", n.getTextContent()
                                            .trim());
                                }
                                if (n.getNodeName().equals("Label")) {
                                    hierarchyMap.put("Label", n.getTextContent()
                                            .trim());
                                }
                            }

                        }
                        eventImpl.setProperty("Hierarchy", hierarchyMap);

                    }
                }
            }
            if (locationList.size() > 0) {
                eventImpl.setProperty("Location", locationList);
            }
        }
    }

    /**
     * Each Association element child becomes one flat map in the list, which is stored only when
     * non-empty.
     */
    private void parseConduitAssocCtrlStatus(MLEvent event, Node node) {
        if (EventType.CONDUIT_ASSOC_CONTROL_STATUS.toString().equals(
                node.getNodeName())) {
            NodeList children = node.getChildNodes();
            MLEventImpl eventImpl = (MLEventImpl) event;
            List<Map> conduitAssocStatus = new ArrayList<Map>();

            for (int i = 0; i < children.getLength(); i++) {
                Node data_node = children.item(i);
                String nodeName = data_node.getNodeName();

                if (Node.ELEMENT_NODE == children.item(i).getNodeType()) {
                    if (nodeName.equals("Association")) {
                        Map<String, Object> properties = getProperties(data_node
                                .getChildNodes());
                        conduitAssocStatus.add(properties);
                    }
                }
            }
            if (conduitAssocStatus.size() > 0) {
                eventImpl.setProperty("Association", conduitAssocStatus);
            }
        }
    }

    /**
     * Walks only direct children named Object; text nodes are named "#text", so they never match.
     */
    private void parseConduitDataGram(MLEvent event, Node node)
            throws MLMessageParserException {
        MLEventImpl eventImpl = (MLEventImpl) event;
        NodeList children = node.getChildNodes();

        Node childNode;
        for (int i = 0; i < children.getLength(); i++) {
            childNode = children.item(i);

            if (childNode.getNodeName().equals("Object")) {
                parseObjectKey(eventImpl, childNode);
            }
        }
    }

    /**
     * Each element child becomes a flat map, but all the maps are stored under the name of the
     * last element child seen. Example: <Object><File>…</File><File>…</File></Object> gives
     * File=[map, map].
     */
    private void parseObjectKey(MLEventImpl event, Node node)
            throws MLMessageParserException {
        NodeList children = node.getChildNodes();
        List<Map> fileList = new ArrayList<Map>();
        Node dataNode = null;
        String keyName = null;

        for (int i = 0; i < children.getLength(); i++) {
            dataNode = children.item(i);
            if (Node.ELEMENT_NODE != dataNode.getNodeType()) {
                continue;
            }
            keyName = dataNode.getNodeName();

            Map<String, Object> properties = getProperties(dataNode
                    .getChildNodes());
            fileList.add(properties);
        }

        if (fileList.size() > 0) {
            event.setProperty(keyName, fileList);
        }
    }

    /**
     * Collects the Attr name/value pairs under Attributes. Non-element children cannot match,
     * because their node name is "#text".
     */
    private void parseUpdateIncidentNetMember(MLEvent event, Node node) {

        if (EventType.UPDATE_INCIDENT_MEMBER.toString().equals(
                node.getNodeName())) {
            NodeList children = node.getChildNodes();
            MLEventImpl eventImpl = (MLEventImpl) event;

            for (int i = 0; i < children.getLength(); i++) {
                Node data_node = children.item(i);
                String nodeName = data_node.getNodeName();

                if (nodeName.equals("Attributes")) {
                    Map<String, String> nameValueMap = getKeyValuePair(
                            data_node.getChildNodes(), "Attr");
                    if (nameValueMap.size() > 0) {
                        eventImpl.setProperty("Attributes", nameValueMap);
                    }
                }
            }
        }
    }

    /**
     * The list is created only when a DevCntrl yields controls, so the DevCntrl property is absent
     * when there are none. A DevCntrl with no recognized control child returns null and is
     * skipped.
     */
    private void parseMemberDeviceControl(MLEvent event, Node node) {

        if (EventType.UPDATE_INCIDENT_MEMBER.toString().equals(
                node.getNodeName())) {
            MLEventImpl eventImpl = (MLEventImpl) event;
            NodeList children = node.getChildNodes();
            List<Map<String, Object>> devCtrlList = null;

            for (int i = 0; i < children.getLength(); i++) {
                Node childNode = children.item(i);

                if (childNode.getNodeName().equals("DevCntrl")) {
                    Map<String, Object> devCtrl = parseDeviceControl(event,
                            childNode);
                    if (devCtrl != null) {
                        if (devCtrlList == null) {
                            devCtrlList = new ArrayList<Map<String, Object>>();
                        }

                        devCtrlList.add(devCtrl);
                    }
                }
            }
            if (devCtrlList != null) {
                eventImpl.setProperty("DevCntrl", devCtrlList);
            }
        }
    }

    /**
     * Returns the properties of the last recognized control child, with "Type" set to its tag,
     * which overrides any child element that is also named Type. Example:
     * <DevCntrl><RangeCntrl><Min>0</Min></RangeCntrl></DevCntrl> gives {Min=0, Type=RangeCntrl}.
     */
    private Map<String, Object> parseDeviceControl(MLEvent event, Node node) {
        NodeList children = node.getChildNodes();
        Map<String, Object> properties = null;
        for (int i = 0; i < children.getLength(); i++) {
            Node childNode = children.item(i);

            if (childNode.getNodeName().equals("BinaryCntrl")) {
                properties = getProperties(childNode.getChildNodes());
                properties.put("Type", "BinaryCntrl");
            } else if (childNode.getNodeName().equals("ChoiceCntrl")) {
                properties = getProperties(childNode.getChildNodes());
                properties.put("Type", "ChoiceCntrl");
            } else if (childNode.getNodeName().equals("RangeCntrl")) {
                properties = getProperties(childNode.getChildNodes());
                properties.put("Type", "RangeCntrl");
            } else if (childNode.getNodeName().equals("StringCntrl")) {
                properties = getProperties(childNode.getChildNodes());
                properties.put("Type", "StringCntrl");
            }
        }

        return properties;
    }

    /**
     * Only the first Options child is read; the loop breaks once it is found.
     */
    private void parseRegisteredExtApp(MLEvent event, Node node) {
        NodeList children = node.getChildNodes();

        MLEventImpl eventImpl = (MLEventImpl) event;
        Map<String, Object> properties = null;

        for (int i = 0; i < children.getLength(); i++) {
            Node childNode = children.item(i);

            if (childNode.getNodeName().equals("Options")) {
                properties = getProperties(childNode.getChildNodes());
                break;
            }
        }

        if (properties != null) {
            eventImpl.setProperty("Options", properties);
        }
    }

    @Override
    protected void parseEventWithSpecialRules(MLEvent event, Node node)
            throws MLMessageParserException {

        // Event types without a case get only the generic flat properties. For
        // UPDATE_INCIDENT_MEMBER both methods run, writing the separate DevCntrl and Attributes
        // keys.
        switch (event.getEventType()) {
            case DEFINE_INCIDENT:
                parseDefineIncident(event, node);
                break;

            case DEFINE_ENDPOINT:
                parseDefineEndpoint(event, node);
                break;

            case UPDATE_ENDPOINT:
                parseDefineEndpoint(event, node);
                break;

            case CONDUIT_ASSOC_CONTROL_STATUS:
                parseConduitAssocCtrlStatus(event, node);
                break;

            case CONDUIT_DATAGRAME:
                parseConduitDataGram(event, node);
                break;

            case UPDATE_INCIDENT_MEMBER:
                parseMemberDeviceControl(event, node);
                parseUpdateIncidentNetMember(event, node);
                break;

            case REGISTERED_EXTAPP:
                parseRegisteredExtApp(event, node);
                break;
        }
    }

    @Override
    protected void appendSpecialElements(Document doc, Element parent,
                                         MLEvent event) {
    }

    @Override
    public String getParserClass() {
        return PARSER_CLASS;
    }
}
