package net.rendara.nms.server.exceptions;

import net.rendara.nms.common.exceptions.ApplicationException;

/**
 * InvalidSessionException.java
 *
 * The InvalidSessionException.java is thrown when an invalid session object
 * reference is given.
 */
public class InvalidSessionException extends ApplicationException {
    /**
     * Thrown on a duplicate login, on logout of an unknown session, and for commands with an
     * unknown or missing session.
     */
    public InvalidSessionException(String msg) {
        super(msg);
    }

    public InvalidSessionException(String msg, Throwable e) {
        super(msg, e);
    }
}
