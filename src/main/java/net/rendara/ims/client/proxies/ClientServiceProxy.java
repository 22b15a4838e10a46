/*
 * Turns service refs returned by the server into local proxies. Each getter asks the server for a
 * ServiceRef, then builds a proxy that inherits this proxy's server handles and client ref, so the
 * caller can invoke the new service directly.
 */
package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ClientService;
import net.rendara.ims.common.services.ServiceRef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the client-side communication with the {@link ClientServiceImpl}.
 */
public class ClientServiceProxy extends ServiceProxy implements ClientService {
	private static Log log = LogFactory.getLog(ClientServiceProxy.class);

	public ClientServiceProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP, sRef);
	}

	public ServiceRef getImsService() throws ServerException {
		ArrayList params = new ArrayList();
		ServiceRef serviceRef = (ServiceRef)executeCommand("getImsService",params);
		// The declared return type is ServiceRef, but the object is an ImsServiceProxy and can be
		// cast to reach ImsService methods.
		ImsServiceProxy imsServiceProxy = new ImsServiceProxy(this,serviceRef);
		return imsServiceProxy;
	}
	
	public ServiceRef getEventService() throws ServerException {
		ArrayList params = new ArrayList();
		ServiceRef sRef = (ServiceRef) executeCommand("getEventService",params);
		// Constructing an EventServiceProxy starts its two threads, so each call to this method
		// starts two more.
		EventServiceProxy eventServiceProxy = new EventServiceProxy(this,sRef);
		log.debug("\nEventServiceProxy instance " + eventServiceProxy.toString());
		return eventServiceProxy;
	}

}
