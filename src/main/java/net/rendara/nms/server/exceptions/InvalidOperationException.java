package net.rendara.nms.server.exceptions;

import net.rendara.nms.common.exceptions.FatalException;

/**
 * InvalidOperationException.java
 *
 * The InvalidOperationException.java is thrown when an invoke an operation
 * on a service that does not have the specified operation exists.
 */
public class InvalidOperationException extends FatalException {
    /**
     * Unchecked; executeOperation throws it when no public method matches or the invoked method
     * throws.
     */
    public InvalidOperationException(String msg) {
        super(msg);
    }

    public InvalidOperationException(String msg, Throwable e) {
        super(msg, e);
    }

}
