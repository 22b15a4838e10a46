/*
 * ApplicationException subtype for Iws errors, taking a message and an optional cause.
 */
package net.rendara.ims.common.exceptions;

public class IwsException extends ApplicationException {

    public IwsException(String info) {
        super(info);
    }

    public IwsException(String info, Throwable cause) {
        super(info, cause);
    }
}
