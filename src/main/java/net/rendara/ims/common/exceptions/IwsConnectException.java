/*
 * Fatal, unchecked exception for Iws connection failures, optionally wrapping an underlying cause.
 */
package net.rendara.ims.common.exceptions;

public class IwsConnectException extends FatalException {
   public IwsConnectException(String message) {
      super(message);
   }
   public IwsConnectException(String message, Throwable cause) {
      super(message, cause);
   }
}
