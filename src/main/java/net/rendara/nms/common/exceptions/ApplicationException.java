package net.rendara.nms.common.exceptions;

import org.springframework.core.NestedCheckedException;

/**
 * ApplicationException.java
 *
 * Root of the errors an application is expected to handle; the checked
 * counterpart of FatalException.
 */
public abstract class ApplicationException extends NestedCheckedException {
    public ApplicationException(String msg) {
        super(msg);
    }

    public ApplicationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
