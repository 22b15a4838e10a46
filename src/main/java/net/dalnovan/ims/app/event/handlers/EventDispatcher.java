/*
 * Runs one background thread that takes events from DalnovanEventService and hands each to the
 * EventHandler registered for its type. The handler map is loaded once, at construction, from the
 * default EventHandlerFactory. startDispatch must run before stopDispatcher, because only
 * startDispatch creates the thread that stopDispatcher interrupts. Handler failures and other
 * exceptions are logged and the loop moves on to the next event; the stop flag or an
 * InterruptedException ends it.
 */
package net.dalnovan.ims.app.event.handlers;

import java.util.Map;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.service.DalnovanEventService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EventDispatcher {
    private static Log logger = LogFactory.getLog(EventDispatcher.class);

    private Map<EventType, EventHandler> handlerMap;
    private DalnovanEventService service;

    private Thread dispatchTread;
    /**
     * volatile so that the dispatch thread sees the write made by stopDispatcher on another
     * thread.
     */
    private volatile boolean isStopped;

    public EventDispatcher(final DalnovanEventService service) {
        this.service = service;

        initHandler();
    }

    public void startDispatch() {
            dispatchTread = new Thread(new Runnable() {
                public void run() {
                    while (!isStopped) { // a handler may clear the interrupt
                        MLEvent event = null;
                        try {
                            // Blocks until an event arrives; an interrupt surfaces here as
                            // InterruptedException.
                            event = service.fetchAndWaitEvent();

                            if (handlerMap != null && event != null) {
                                logger.info("Process Event:" + event.getEventType().toString());
                                getHandler(event.getEventType()).handleEvent(event);
                            }
                        } catch (MLHandlerException e) {
                            logger.error("Error in processing Event: " + event.getEventType().toString(), e);
                        } catch (InterruptedException e) {
                            logger.error("", e);
                            // Restores the interrupt status before leaving the loop, which ends
                            // the thread.
                            Thread.currentThread().interrupt();
                            break;
                        } catch (SecurityException e) {
                            logger.error("", e);
                        } catch (Exception e) {
                            // Catches any other exception so that a failure while handling one
                            // event leaves the loop running.
                            logger.error("", e);
                        }
                    }
                }
            }, "Thread-MLEventDispatcher");

            dispatchTread.start();
    }

    public void stopDispatcher() {
        // The flag is set before the interrupt, so the woken thread exits when it rechecks the
        // loop condition even if a handler cleared the interrupt.
        isStopped = true;
        dispatchTread.interrupt();
    }

    private void initHandler() {
        handlerMap = EventHandlerFactory.instance().getHandlers();
    }

    public EventHandler getHandler(EventType handlerType) {
        // Returns null for a type that has no registered handler.
        return handlerMap.get(handlerType);
    }

}
