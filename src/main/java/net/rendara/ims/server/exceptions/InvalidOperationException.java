package net.rendara.ims.server.exceptions;

import net.rendara.ims.common.exceptions.FatalException;

/**
 * Error notifies client that an operation cannot be completed.
 */
public class InvalidOperationException extends FatalException {
    /**
     * Both constructors pass straight to FatalException, and the second one keeps the cause.
     */
    public InvalidOperationException(String msg) {
        super(msg);
    }
    public InvalidOperationException(String msg, Throwable e){
    	super(msg, e);
    }

}
