package net.dalnovan.ims.app.event.handlers;

import net.dalnovan.ims.app.event.model.MLEvent;

/**
 * EventDispatcher calls this on its single dispatch thread, one event at a time.
 */
public interface EventHandler {
    /**
     * Called when there is an event of type handled with this EventHandler.
     */
    public void handleEvent(MLEvent event) throws MLHandlerException;
}
