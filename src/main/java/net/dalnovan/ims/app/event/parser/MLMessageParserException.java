/*
 * Signals failures while converting between event lists and message text; both constructors simply
 * pass through to MLException.
 */
package net.dalnovan.ims.app.event.parser;

import net.dalnovan.ims.client.common.exception.MLException;

/**
 * exception thrown by MessageParser interface
 */
public class MLMessageParserException extends MLException {

    public MLMessageParserException() {
        super();
    }

    public MLMessageParserException(String message) {
        super(message);
    }
}
