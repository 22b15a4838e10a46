/*
 * FatalException subtype whose two constructors pass a message, and optionally a cause, to the
 * superclass.
 */
package net.rendara.ims.server.exceptions;

import net.rendara.ims.common.exceptions.FatalException;

public class NoSuchServiceException extends FatalException {
    public NoSuchServiceException(String msg) {
        super(msg);
    }
    public NoSuchServiceException(String msg, Throwable e){
    	super(msg, e);
    }
}
