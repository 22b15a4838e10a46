/*
 * Chooses an EventHandlerFactory by name: null or "default" gives a new DefaultEventHandlerFactory
 * on every call, and any other name gives null.
 */
package net.dalnovan.ims.app.event.handlers;

import java.util.Map;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;

public abstract class EventHandlerFactory {

    public static String DEFAULT_EVENT_HANDLER = "default";

    /**
     * Returns the default factory for event handlers.
     */
    public static EventHandlerFactory instance() {
        return instance(null);
    }

    public static EventHandlerFactory instance(String handler) {
        if (handler == null || DEFAULT_EVENT_HANDLER.equals(handler)) {
            return new DefaultEventHandlerFactory();
        }
        return null;
    }

    /**
     * Supplies the map that EventDispatcher reads once to route events by type.
     */
    public abstract Map<EventType, EventHandler> getHandlers();
}
