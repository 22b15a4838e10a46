package net.rendara.nms.common.exceptions;

import org.springframework.core.NestedRuntimeException;

/**
 * FatalException.java
 */
public abstract class FatalException extends NestedRuntimeException {
    /**
     * Constructor for FatalException.
     * @param msg
     */
    public FatalException(String msg) {
        // Unchecked, so the server can throw it from reflective dispatch without declaring it.
        super(msg);
    }

    /**
     * Constructor for FatalException.
     * @param msg
     * @param cause
     */
    public FatalException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
