package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.Command;
import net.rendara.ims.common.LocalSmartLinkServer;
import net.rendara.ims.common.RemoteSmartLinkServer;
import net.rendara.ims.common.Response;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Base class for all service proxies.
 */
public abstract class ServiceProxy extends ServiceRef {

	/**
	 * Used only when serverRemote is false.
	 */
	protected LocalSmartLinkServer localServer;

	/**
	 * Used only when serverRemote is true.
	 */
	protected RemoteSmartLinkServer remoteServer;
	
	private boolean serverRemote;
	
	/**
	 * The logged-in client's ref, attached to every command. It stays null until
	 * SmartLinkServerProxy.login sets it.
	 */
	private ServiceRef clientService;

	/**
	 * @param localServer
	 *            the localServer to set
	 */
	public void setLocalServer(LocalSmartLinkServer localServer) {
		this.localServer = localServer;
	}

	/**
	 * @return the localServer
	 */
	public LocalSmartLinkServer getLocalServer() {
		return localServer;
	}
	
	/**
	 * @param remoteServer
	 *            the remoteServer to set
	 */
	public void setRemoteServer(RemoteSmartLinkServer remoteServer) {
		this.remoteServer = remoteServer;
	}

	/**
	 * @return the remoteServer
	 */
	protected RemoteSmartLinkServer getRemoteServer() {
		return remoteServer;
	}

	/**
	 * @param serverRemote
	 *            the serverRemote to set
	 */
	public void setServerRemote(boolean serverRemote) {
		this.serverRemote = serverRemote;
	}

	/**
	 * @return the serverRemote
	 */
	public boolean isServerRemote() {
		return serverRemote;
	}

	

	/**
	 * @return the clientService
	 */
	protected ServiceRef getClientService() {
		return clientService;
	}
	
	/**
	 * @param clientService the clientService to set
	 */
	protected void setClientService(ServiceRef clientService) {
		this.clientService = clientService;
	}

	/**
	 * Leaves the servers, the flag and the client service unset. They must be set through the
	 * setters before any command is executed.
	 */
	public ServiceProxy() {
     super();		
	}
	
	/**
	 * Instantiate this class via proxy passing in another proxy and a services
	 * ref.
	 * 
	 * @param proxy
	 *            The proxy calling the constructor
	 * @param serviceRef
	 *            The proxied service's ref.
	 */
	public ServiceProxy(ServiceProxy proxy, ServiceRef serviceRef) {
		// Connection state is copied once, here. Setter calls made on the parent later are not
		// seen by proxies already built from it.
		super(serviceRef);
		this.setLocalServer(proxy.getLocalServer());
		this.setRemoteServer(proxy.getRemoteServer());
		this.setClientService(proxy.getClientService());
		this.setServerRemote(proxy.isServerRemote());
	}

	/**
	 * Returns a new {@link ServiceRef} which is a lighter weight representation
	 * of this instance that may be sent over the network.
	 * 
	 * @return ServiceRef
	 */
	public ServiceRef getServiceRef() {
		// Carries only the five identifying fields, so a command's target holds no server handles.
		ServiceRef serviceRef = new ServiceRef();
		serviceRef.setId(this.getId());
		serviceRef.setName(this.getName());
		serviceRef.setServiceId(this.getServiceId());
		serviceRef.setTag(this.getTag());
		serviceRef.setTargetService(this.getTargetService());
		return serviceRef;
	}

	/**
	 * Executes the command passed in. If the server is flagged as remote the
	 * command is executed by the remote server, otherwise by the local server.
	 * 
	 * @see net.rendara.ims.common.RemoteSmartLinkServer#executeCommand(net.rendara.ims.common.Command)
	 * @param command
	 *            The {@link Command} to execute.
	 * @return Response The response from the ExecuteCommand() method call.
	 * @throws ServerException
	 *             If an exception occurs trying to execute the command.
	 */
	public Response executeCommand(Command command) throws ServerException {
		Response response = null;
		try {
			// Routes on the flag alone, so only the server it selects needs to be set.
			if (this.serverRemote) {
				response = this.remoteServer.executeCommand(command);
			} else {
				response = this.localServer.executeCommand(command);
			}
			return response;
		} catch (Exception e) {
			// Any exception, runtime ones included, becomes a ServerException with the original as
			// its cause.
			throw new ServerException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the return value of the method being invoked. If the remote
	 * server flag is set then the request will be sent over the network.
	 * 
	 * @param operation
	 *            The method name to execute.
	 * @param params
	 *            The parameters of the method being invoked.
	 * @return Object The value returned by the method being invoked.
	 * @throws ServerException
	 *             If an exception occurs trying to execute the command.
	 */
	protected Object executeCommand(String operation, ArrayList params) throws ServerException {
		// The operation is resolved by name on the target service, and params are passed by
		// position.
		Command command = new Command();
		// Identifies the caller; it is null before login.
		command.setClientService(clientService);
		command.setTargetService(this.getServiceRef());
		command.setOperation(operation);
		command.setParameters(params);
		Response response = this.executeCommand(command);
		// Callers cast this value; void operations ignore it.
		return response.getReturnValue();
	}

}
