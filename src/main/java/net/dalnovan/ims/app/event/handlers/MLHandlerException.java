/*
 * Exception that EventHandler.handleEvent throws to report a failed event; EventDispatcher logs it
 * with the event type and keeps dispatching. Each constructor passes its optional category,
 * message and cause straight to MLException.
 */
package net.dalnovan.ims.app.event.handlers;

import net.dalnovan.ims.client.common.exception.MLException;

public class MLHandlerException extends MLException {

    public MLHandlerException() {
    }

    public MLHandlerException(String category, String message) {
        super(category, message);
    }

    public MLHandlerException(String message) {
        super(message);
    }

    public MLHandlerException(Throwable cause) {
        super(cause);
    }

    public MLHandlerException(String category, String message, Throwable cause) {
        super(category, message, cause);
    }

    public MLHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
