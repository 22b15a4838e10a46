/*
 * RMI form of the in-process server contract, with the same three calls. Extending Remote lets
 * ImsRegistry bind and look it up, and each call may throw RemoteException.
 */
package net.rendara.ims.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.rendara.ims.common.services.ServiceRef;

public interface RemoteSmartLinkServer extends Remote {

	public ServiceRef login(String client, String pword ) throws RemoteException;
	public void logout(ServiceRef clientService)  throws RemoteException;
	public Response executeCommand( Command command) throws RemoteException;

}
