package net.rendara.ims.common.exceptions;

import org.springframework.core.NestedRuntimeException;

/**
 * Class <code>FatalException</code> is the root class of
 * fatal errors. FatalException is also Spring's NestedRuntimeException
 * so it can be rethrown as a Spring Exception at the Spring
 * implementation points.
 *
 */
public abstract class FatalException extends NestedRuntimeException {

   /**
    * Abstract, so only subclasses such as DbConnectException and IwsConnectException are thrown.
    */
   public FatalException(String message) {
      super(message);
   }

   public FatalException(String message, Throwable cause) {
      super(message, cause);
   }
}
