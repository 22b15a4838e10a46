/*
 * Mutable MLEvent backed by a HashMap of properties, plus a request id and two flags that the
 * three setIs methods keep from both being true.
 */
package net.dalnovan.ims.app.event.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MLEventImpl implements MLEvent {

    private EventType eventType;
    /**
     * Because this is a HashMap, keys iterate in no fixed order, null keys and values are allowed,
     * and putting an existing key again replaces its value.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();
    private String reqId;
    /**
     * Both flags start false, which reads as a notification until setIsRequest or setIsResponse is
     * called.
     */
    private boolean isReq;
    private boolean isResponse;

    public MLEventImpl() {
    }

    public MLEventImpl(EventType eventType) {
        this();
        this.eventType = eventType;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType type) {
        this.eventType = type;
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Copies the given entries in; keys that are already present take the new values.
     */
    public void addAllProperties(Map<String, Object> properties) {
        this.properties.putAll(properties);
    }

    public void setIsRequest() {
        this.isReq = true;
        this.isResponse = false;
    }

    public void setIsResponse() {
        this.isResponse = true;
        this.isReq = false;
    }

    public void setIsNotification() {
        this.isResponse = false;
        this.isReq = false;
    }

    @Override
    public boolean isRequest() {
        return isReq;
    }

    @Override
    public boolean isResponse() {
        return isResponse;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String id) {
        this.reqId = id;
    }

    @Override
    public Iterator<String> propertyKeyIterator() {
        return properties.keySet().iterator();
    }

    @Override
    public Map<String, Object> getAllProperties() {
        // Returns the live map, so changes made through it alter this event.
        return properties;
    }

    @Override
    public String toString() {
        // Writes the type name, then one "key: value" line per property, e.g. CONNECT with id=5
        // gives "Connect[\nid: 5\n]\n".
        StringBuilder builder = new StringBuilder(getEventType().toString());
        builder.append("[\n");
        Iterator<String> iterator = propertyKeyIterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.append(key);
            builder.append(": ");
            builder.append(getProperty(key));
            builder.append("\n");
        }
        builder.append("]\n");
        return builder.toString();
    }
}
