/*
 * Entry point for a session. login asks the remote or local server, as the inherited flag chooses,
 * for a client service ref, stores it, and returns a ClientServiceProxy that carries it into every
 * later Command. logout forwards a ref to the same server.
 */
package net.rendara.ims.client.proxies;

import net.rendara.ims.common.LocalSmartLinkServer;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ServiceRef;

public class SmartLinkServerProxy extends ServiceProxy implements LocalSmartLinkServer {

	/**
	 * Leaves the server handles, remote flag and client service unset, so the setters must fill
	 * them before login.
	 */
	public SmartLinkServerProxy() {
		super();
	}
	public SmartLinkServerProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP,sRef);
	}
	
	public boolean isLocal() {
		return false;
	}

	public ServiceRef login(String userName, String passWord) throws ServerException {
		ServiceRef clientService = null;
		try {
			if (this.isServerRemote()) {
				clientService = this.getRemoteServer().login(userName,passWord);
			} else {
			   clientService = this.getLocalServer().login(userName,passWord);
		    }
		} catch (Exception e) { 
			// Only the message is carried into the ServerException, and the caught exception is
			// not attached.
			throw new ServerException(e.getMessage());
		}
		// The ref is stored before the proxy is built because the ServiceProxy constructor copies
		// clientService from this instance.
		this.setClientService(clientService);
		ClientServiceProxy clientServiceProxy = new ClientServiceProxy(this,clientService);
		return clientServiceProxy;
	}

	public void logout(ServiceRef clientService) throws ServerException {
		try {
			if (this.isServerRemote()) {
			   this.getRemoteServer().logout(clientService);
			} else {
			   this.getLocalServer().logout(clientService);
			}
		} catch (Exception e) {
			throw new ServerException(e.getMessage());
		}
	}

}
