/*
 * Server contract based on ClientService rather than ServiceRef. Login and logout report failure
 * through ApplicationException, and executeCommand declares no checked exception.
 */
package net.rendara.ims.common;

import net.rendara.ims.common.exceptions.ApplicationException;
import net.rendara.ims.common.services.ClientService;

public interface SmartLinkServer {

	public ClientService login(String client, String pword) throws ApplicationException;
	public void logout(ClientService clientService)         throws ApplicationException;
	public Response executeCommand(Command command);		
}
