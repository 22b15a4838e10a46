/*
 * Lazily created, process-wide store of MLEvents keyed by request id. getInstance is synchronized
 * so that only one instance is built. add, get and remove work on a plain HashMap, and adding an
 * existing id again replaces its event.
 */
package net.dalnovan.ims.app.event.model;

import java.util.HashMap;
import java.util.Map;

public class RequestedEventStore {

    private static RequestedEventStore instance = null;

    private Map<String, MLEvent> eventMap = new HashMap<String, MLEvent>();

    private RequestedEventStore() {
    }

    public static synchronized RequestedEventStore getInstance() {
        if (instance == null)
            instance = new RequestedEventStore();

        return instance;
    }

    public void addEvent(String id, MLEvent event) {
        eventMap.put(id, event);
    }

    public MLEvent getEvent(String id) {
        return eventMap.get(id);
    }

    public void removeEvent(String id) {
        eventMap.remove(id);
    }

    public void removeAll() {
        eventMap.clear();
    }

    public void dispose() {
        // Clears only the static reference, so the next getInstance builds a new, empty store
        // while code still holding the old one keeps seeing its events.
        instance = null;
    }
}
