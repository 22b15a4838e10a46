/*
 * Converts MLEvent lists into a Message XML DOM and converts such a DOM back into events. On
 * output, buildDocument creates one Message root. For each event, appendToRoot writes its
 * properties as child elements, recursing through maps and collections of maps, and then a
 * subclass hook adds any extra elements. On input, parseEventsFromMessageNode makes one event per
 * element child of Message, and parseEventFromEventNode maps the tag to an EventType, fills flat
 * text properties and then hands off to subclass rules, which use getKeyValuePair and
 * getListProperties for structured parts. The version field holds UNKNOW_VERSION until a subclass
 * sets it, typically from parseVersionFromDom.
 */
package net.dalnovan.ims.app.event.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractExtApiParser implements MessageParser {
    /**
     * Starts at the UNKNOW_VERSION sentinel (-1), so subclasses can compare against it to tell
     * whether a version has been fixed yet.
     */
    private float version = UNKNOW_VERSION;
    private String parserType;

    protected static final float UNKNOW_VERSION = -1.0f;
    /**
     * Each parser instance owns its own helper, which does the XPath reads and the DOM-to-text
     * serialization.
     */
    protected ExtApiHelper apiHelper = new ExtApiHelper();

    public AbstractExtApiParser() {
    }

    public float getVersion() {
        return version;
    }

    protected void setVersion(float version) {
        this.version = version;
    }


    /**
     * Null or empty input is rejected before any DOM work. Events are written in list order, each
     * as its generic elements followed by the subclass extras. A ParserConfigurationException is
     * rethrown as MLMessageParserException without its cause.
     */
    protected Document buildDocument(List<MLEvent> objectModels)
            throws MLMessageParserException {
        Document doc = null;

        if (objectModels == null || objectModels.size() == 0) {
            throw new MLMessageParserException("Invalid Argument");
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();

            Element rootElem = doc.createElement("Message");
            doc.appendChild(rootElem);

            for (MLEvent event : objectModels) {
                appendToRoot(doc, rootElem, event);
                appendSpecialElements(doc, rootElem, event);
            }

            return doc;
        } catch (ParserConfigurationException e) {
            throw new MLMessageParserException("Parse Configuration Error");
        }
    }

    /**
     * The event element is named by the event type's toString, and every property becomes a child
     * of it. The request id and type attributes are set on the parent, which is the shared Message
     * root, so with several request events the last one's id is the one left.
     * parseEventsFromMessageNode reads those attributes back from the same place.
     */
    protected void appendToRoot(Document doc, Element parent, MLEvent event)
            throws MLMessageParserException {
        String eventName = event.getEventType().toString();

        Element eventElem = doc.createElement(eventName);
        parent.appendChild(eventElem);

        if (event.isRequest()) {
            // The cast assumes the concrete MLEventImpl, so any other MLEvent implementation that
            // is a request fails with ClassCastException here.
            parent.setAttribute("mid", ((MLEventImpl) event).getReqId());
            parent.setAttribute("type", "request");
        }

        String attributeName;
        Object valueObject;
        Iterator<String> iterator = event.propertyKeyIterator();
        while (iterator.hasNext()) {
            attributeName = iterator.next();
            valueObject = event.getProperty(attributeName);
            appendToEvent(doc, eventElem, attributeName, valueObject);
        }
    }

    /**
     * Collections become one element per map item, all with the same name, maps become a single
     * element with nested children, and anything else becomes the text of toString. For example,
     * property Member holding [m1, m2] yields two sibling Member elements.
     */
    private void appendToEvent(Document doc, Element eventElem,
                               String attributeName, Object valueObject)
            throws MLMessageParserException {
        if (valueObject instanceof Collection<?>) {
            appendToEvent(doc, eventElem, attributeName, (Collection<?>) valueObject);
        } else if (valueObject instanceof Map<?, ?>) {
            Element attributeElem = doc.createElement(attributeName);
            appendToEventAttribute(doc, attributeElem, (Map) valueObject);
            eventElem.appendChild(attributeElem);
        } else {
            Element element = doc.createElement(attributeName);
            String valueStr = valueObject.toString();
            element.setTextContent(valueStr);
            eventElem.appendChild(element);
        }
    }

    /**
     * A null collection writes nothing and null items are skipped. A non-map item throws, which
     * leaves the elements already appended in the document.
     */
    private void appendToEvent(Document doc, Element eventElem,
                               String attributeName, Collection<?> items)
            throws MLMessageParserException {

        if (items == null) {
            return;
        }

        Iterator<?> iterator = items.iterator();

        Object object;
        while (iterator.hasNext()) {
            object = iterator.next();

            if (object != null) {
                if (object instanceof Map<?, ?>) {
                    Element attributeElem = doc.createElement(attributeName);
                    appendToEventAttribute(doc, attributeElem, (Map) object);
                    eventElem.appendChild(attributeElem);
                } else {
                    throw new MLMessageParserException("Unknow object type");
                }
            }
        }
    }

    /**
     * Nested maps recurse, while String and Boolean values become text. Values of any other type,
     * including numbers, lists and null, are silently dropped. Example: {Name="a", Active=true,
     * Count=3} gives Name and Active elements but no Count.
     */
    private void appendToEventAttribute(Document doc,
                                        Element attributeElem, Map<String, Object> items) {
        Set<String> keySet = items.keySet();
        Iterator<String> keyIterator = keySet.iterator();
        String childName;

        while (keyIterator.hasNext()) {
            childName = keyIterator.next();
            Object valueObject = items.get(childName);
            if (valueObject instanceof Map) {
                Element childElem = doc.createElement(childName);
                appendToEventAttribute(doc, childElem, (Map) valueObject);
                attributeElem.appendChild(childElem);
            } else if (valueObject instanceof String
                    || valueObject instanceof Boolean) {
                String value = valueObject.toString();
                Element childElem = doc.createElement(childName);
                childElem.setTextContent(value);
                attributeElem.appendChild(childElem);
            }
        }
    }

    // override by subclass
    protected abstract void appendSpecialElements(Document doc,
                                                  Element parent, MLEvent event);

    /**
     * Makes one entry per element child, keyed by its trimmed tag, whose value is only the trimmed
     * node value of the first child. An element with no children maps to "". A first child with a
     * null or empty value, such as a nested element, gives no entry, and whitespace-only text
     * becomes "" after trimming. If a tag repeats, the later one overwrites the earlier. Example:
     * <Id> 7 </Id> gives Id="7".
     */
    protected Map<String, Object> getProperties(NodeList nodes) {
        Map<String, Object> data = new HashMap<String, Object>();

        for (int i = 0; i < nodes.getLength(); i++) {
            if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {
                String key = nodes.item(i).getNodeName().trim();
                if (nodes.item(i).getFirstChild() != null) {
                    String value = nodes.item(i).getFirstChild().getNodeValue();
                    if (StringUtils.isNotEmpty(value)) {
                        data.put(key, value.trim());
                    }
                } else {
                    data.put(key, "");
                }
            }
        }

        return data;
    }

    /**
     * Scans children named tagName, each expected to hold Name and Val, and builds name to value.
     * Null arguments return an empty map. Entries with an empty or missing name are skipped, a
     * missing Val leaves the value null, and a repeated name keeps the later value. Example:
     * <Attr><Name>Color</Name><Val> red </Val></Attr> gives Color="red".
     */
    protected Map<String, String> getKeyValuePair(NodeList nodes, String tagName) {
        Map<String, String> data = new HashMap<String, String>();

        if (nodes == null || tagName == null) {
            return data;
        }

        for (int i = 0; i < nodes.getLength(); i++) {

            if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {
                String key = nodes.item(i).getNodeName().trim();

                if (tagName.equals(key)) {
                    NodeList childNodes = nodes.item(i).getChildNodes();

                    String name = null;
                    String value = null;

                    for (int j = 0; j < childNodes.getLength(); j++) {
                        // The child list also holds text nodes, but their node name is "#text", so
                        // they never match Name or Val.
                        if (childNodes.item(j).getNodeName().equals("Name")) {
                            Node nameNode = childNodes.item(j).getFirstChild();
                            name = nameNode == null ? null : nameNode.getNodeValue().trim();
                        } else if (childNodes.item(j).getNodeName().equals("Val")
                                && childNodes.item(j).getTextContent().length() != 0) {
                            value = childNodes.item(j).getFirstChild()
                                    .getNodeValue().trim();
                        } else if (childNodes.item(j).getNodeName().equals("Val")
                                && childNodes.item(j).getTextContent().length() == 0) {
                            // hard coded value for an empty value attribute
                            value = "-1000,-1000";
                        }
                    }

                    if (StringUtils.isNotEmpty(name)) {
                        data.put(name, value);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Collects the trimmed text of direct children named tagName in document order, keeping
     * duplicates and skipping empty ones. Example: two CommunityName children holding A and B give
     * [A, B].
     */
    protected List<String> getListProperties(NodeList nodes, String tagName) {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < nodes.getLength(); i++) {
            if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {
                String key = nodes.item(i).getNodeName().trim();

                if (tagName.equals(key)) {
                    Node valueNode = nodes.item(i).getFirstChild();
                    String value = valueNode == null ? null : valueNode.getNodeValue();
                    if (StringUtils.isNotEmpty(value)) {
                        list.add(value.trim());
                    }
                }
            }
        }
        return list;
    }

        /**
         * The mid and type attributes of Message are copied onto every event built from it, as the
         * request id and a "type" property. Non-element children such as whitespace are skipped.
         */
        protected List<MLEvent> parseEventsFromMessageNode(Node messageNode)
            throws MLMessageParserException {
        List<MLEvent> events = new ArrayList<MLEvent>();
        NodeList subMessageNodes = messageNode.getChildNodes();

        Node midNode = null;
        Node messageTypeNode = null;
        MLEvent event;

        if (messageNode.hasAttributes()) {
            midNode = messageNode.getAttributes().getNamedItem("mid");
            messageTypeNode = messageNode.getAttributes().getNamedItem("type");
        }

        for (int i = 0; i < subMessageNodes.getLength(); i++) {
            if (Node.ELEMENT_NODE == subMessageNodes.item(i).getNodeType()) {
                event = parseEventFromEventNode(subMessageNodes.item(i));

                if (midNode != null) {
                    ((MLEventImpl) event).setReqId(midNode.getTextContent().trim());
                }

                if (messageTypeNode != null) {
                    ((MLEventImpl) event).setProperty("type",
                            messageTypeNode.getTextContent().trim());
                }
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Returns null only for a null node and throws for a tag with no EventType. Generic parsing
     * runs first, so the subclass rules see the flat properties and write their structured values
     * after them.
     */
    protected MLEvent parseEventFromEventNode(Node node)
            throws MLMessageParserException {
        MLEventImpl event = null;

        if (node == null) {
            return event;
        }

        event = new MLEventImpl();
        String msgType = node.getNodeName();
        EventType eventType = EventType.toObject(msgType);

        if (EventType.UNKNOWN == eventType) {
            throw new MLMessageParserException("Undefined message: " + msgType);
        }

        event.setEventType(eventType);
        parseGenericContents(event, node);
        // handle all the special message here
        parseEventWithSpecialRules(event, node);

        return event;
    }

    private void parseGenericContents(MLEvent event, Node node)
            throws MLMessageParserException {

        if (node == null) {
            throw new MLMessageParserException("Incoming node can't be null");
        }

        NodeList children = node.getChildNodes();

        if (children.getLength() == 0) {
            StringBuilder builder = new StringBuilder("<");
            builder.append(node.getNodeName()).append("> node contain: no children");
        }

        MLEventImpl eventImpl = (MLEventImpl) event;
        // Only one level of text values comes from here; nested structure is left to the subclass
        // rules.
        eventImpl.addAllProperties(getProperties(children));
    }

    // special rules per event type are defined by the subclass
    protected abstract void parseEventWithSpecialRules(MLEvent event, Node node)
            throws MLMessageParserException;

    /**
     * Example: a version attribute of "1.0" gives 1.0f, and a missing or empty one gives
     * UNKNOW_VERSION. Non-numeric text makes Float.parseFloat throw an unchecked
     * NumberFormatException, which is not wrapped.
     */
    protected float parseVersionFromDom(Document dom) {
        float version = UNKNOW_VERSION;
        String str = apiHelper.getVersion(dom);

        if (StringUtils.isNotEmpty(str)) {
            version = Float.parseFloat(str);
        }

        return version;
    }

}
