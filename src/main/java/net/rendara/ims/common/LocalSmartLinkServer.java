/*
 * In-process server contract: log a client in to get a ServiceRef, run Commands for Responses, and
 * log out, with failures reported as ServerException.
 */
package net.rendara.ims.common;

import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ServiceRef;

public interface LocalSmartLinkServer {
	
    
	public ServiceRef login(String client, String pword)   throws ServerException;
	public void logout(ServiceRef clientService)           throws ServerException;
	public Response executeCommand(Command command)        throws ServerException;

}
