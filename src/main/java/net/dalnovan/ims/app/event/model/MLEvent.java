/*
 * Read-only view of an event: its type, its keyed properties, and whether it is a request, a
 * response or neither.
 */
package net.dalnovan.ims.app.event.model;

import java.util.Iterator;
import java.util.Map;

public interface MLEvent {

    public EventType getEventType();

    public Object getProperty(String key);

    public Iterator propertyKeyIterator();

    public Map<String, Object> getAllProperties();

    public boolean isRequest();

    public boolean isResponse();
}
