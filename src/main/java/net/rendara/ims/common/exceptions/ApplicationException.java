package net.rendara.ims.common.exceptions;

import java.rmi.RemoteException;

/**
 * Class <code>ApplicationException</code> is the root class of
 * the errors an application is expected to handle. It is a RemoteException,
 * so that the SmartLink server may throw it to its RMI clients
 * (RemoteSmartLinkServer) as to its local ones (LocalSmartLinkServer).
 */
public abstract class ApplicationException extends RemoteException {

   public ApplicationException(String message) {
      super(message);
   }

   public ApplicationException(String message, Throwable cause) {
      super(message, cause);
   }
}
