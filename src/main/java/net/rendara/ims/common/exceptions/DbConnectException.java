/*
 * Fatal, unchecked exception for database connection failures, optionally wrapping a cause.
 */
package net.rendara.ims.common.exceptions;

public class DbConnectException extends FatalException {
   public DbConnectException(String message) {
      super(message);
   }
   public DbConnectException(String message, Throwable cause) {
      super(message, cause);
   }
}
