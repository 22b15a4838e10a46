package net.rendara.ims.common.exceptions;

/**
 * The object asked for (e.g. an incident) no longer exists.
 */
public class ObjectNotFoundException extends FatalException {
   /**
    * The message is handed unchanged to FatalException.
    */
   public ObjectNotFoundException(String message) {
      super(message);
   }
}
