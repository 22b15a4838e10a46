package net.rendara.nms.server.exceptions;

import net.rendara.nms.common.exceptions.FatalException;

/**
 * NoSuchServiceException.java
 *
 * The NoSuchServiceException.java is thrown when an invoke on a no longer existant
 * service or the client sends an invalid service reference.
 */
public class NoSuchServiceException extends FatalException {
    /**
     * Unchecked; getChildService throws it for any ObjectRef tag other than the ClientSession
     * interface name.
     */
    public NoSuchServiceException(String msg) {
        super(msg);
    }

    public NoSuchServiceException(String msg, Throwable e) {
        super(msg, e);
    }

}
