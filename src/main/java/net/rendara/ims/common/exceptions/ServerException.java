/*
 * ApplicationException subtype declared by the data service interfaces for server-side failures.
 */
package net.rendara.ims.common.exceptions;

public class ServerException extends ApplicationException {
   public ServerException(String message) {
      super(message);
   }

   public ServerException(String message, Throwable cause) {
      super(message, cause);
   }
}
