/*
 * Connects the smart link server to its clients, either over Java RMI or in the same process. On
 * the server side, registerServer creates an RMI registry on the configured port the first time it
 * runs, binds the server under remoteServerName and exports it. On the client side,
 * getSmartLinkServer fetches the Spring "serverProxy" bean and fills it with a stub looked up in
 * the registry or with the "localServer" bean, chosen by serverRemote. The setters and
 * setApplicationContext must run before either call. The registry handle is static, so every
 * instance in the JVM shares it.
 */
package net.rendara.ims.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import net.rendara.ims.client.proxies.SmartLinkServerProxy;
import net.rendara.ims.common.exceptions.ServerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Creates local and remote registries for the smart link server
 */
public class ImsRegistry implements ApplicationContextAware{
	private static Log log = LogFactory.getLog(ImsRegistry.class);
	private boolean createRegistry;
	/**
	 * Static, so once any instance has created the registry, registerServer does nothing on every
	 * later call, even from other instances.
	 */
	private static Registry registry = null;
	private int registryPort;
	/**
	 * Set only by createRegistry, as "address:port".
	 */
	private String whereRunning = null;
	
	/**
	 * Null unless createRegistry ran in this object, so in a process that only looks the server up
	 * it stays null and the local host is used.
	 */
	private String registryHostName  = null;
	private String registryIpAddress = null;
	private String remoteServerName = null;
	private ApplicationContext ctx;
	private boolean serverRemote;

	/**
	 * Called by Spring; ctx must be set before getSmartLinkServer, which reads two beans from it.
	 */
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.ctx = ctx;

	}
	
	public void setServerRemote(boolean serverRemote) {
		this.serverRemote = serverRemote;
	}
	
	public void setRegistryPort(int registryPort) {  //registry port that will bind and locate the RMI server
		this.registryPort = registryPort;
	}

	public int getRegistryPort() {
		return registryPort;
	}

	public void setRemoteServerName(String remoteServerName) {  //name that objects in registry can be searched on
		this.remoteServerName = remoteServerName;
	}

	public void setCreateRegistry(boolean value) {                //RMI resgistry should be created
		createRegistry = value;
	}

	public boolean getCreateRegistry(){
		return createRegistry;
	}

	private void createRegistry(int registryPort) throws ServerException {
		log.debug("Creating the RMI registry ... ");
		// Installs a JVM-wide security manager before the registry is created.
		System.setSecurityManager(new RMISecurityManager());
		try {
			registry = LocateRegistry.createRegistry(registryPort); //Creates and exports a Registry instance on the local host that accepts requests on the specified port.
			registryHostName = InetAddress.getLocalHost().getHostAddress();
			// Filled from the same call as registryHostName, so both fields hold the numeric local
			// address.
			registryIpAddress = InetAddress.getLocalHost().getHostAddress();
			whereRunning = registryHostName + ":" + registryPort;
			log.debug("RMI Registry complete ...");
		} catch (RemoteException remoteEx) {
			// createRegistry throws RemoteException when the port cannot be used, and it is
			// reported here as a port conflict.
			log.warn("RMI port is already in use.  port: " + registryPort);
			throw new ServerException("Server port in use");  
		} catch (UnknownHostException unknownHostEx) {
			log.warn("Unable to get local host");
			throw new ServerException("Unable to get local host");
		}


	}

	public String registerServer(RemoteSmartLinkServer server) throws ServerException{

		// Binds only when no registry exists yet and creation is enabled. Otherwise the name is
		// returned and nothing is bound.
		if (registry == null && createRegistry) {
			createRegistry(registryPort);

			try {
				// A duplicate name, a bind failure or an export failure all surface as a single
				// ServerException.
				registry.bind(remoteServerName, server);
				log.debug("Bound " + remoteServerName + " to RMI registry.");
				UnicastRemoteObject.exportObject(server, 0);

			}catch (Exception e) {
				String errorMsg = "Error binding name to registry: " + remoteServerName;
				log.error(errorMsg,e);
				throw new ServerException(errorMsg);
			}
		}

		return remoteServerName;
	}


	public SmartLinkServerProxy getSmartLinkServer() throws ServerException{

		RemoteSmartLinkServer remoteServer=null;
		LocalSmartLinkServer localServer = null;
		String hostName = null;

		// The same proxy bean is configured for both branches, with exactly one of localServer and
		// remoteServer left non-null.
		SmartLinkServerProxy proxy = (SmartLinkServerProxy)ctx.getBean("serverProxy");
				
		if  (serverRemote ) {
			try {
				
				if (registryHostName == null) {
				  // hostName is used only in the error message below. The lookup itself uses
				  // registryHostName.
				  hostName = InetAddress.getLocalHost().getHostAddress(); 
				} else
				  hostName = InetAddress.getByName(registryHostName).getHostAddress();

			} catch (UnknownHostException uhe) {

				String errorMsg = "Unable to get local host name";
				log.warn(errorMsg);
				throw new ServerException(errorMsg);

			}
			try {

				// A null host makes LocateRegistry use the local host.
				Registry reg = LocateRegistry.getRegistry(registryHostName, registryPort);
				String lookupName = remoteServerName;
				// A missing name, a wrong stub type or an unreachable registry all end in the
				// catch below.
				remoteServer = (RemoteSmartLinkServer) reg.lookup(lookupName);
				log.info("Found SmartLinkServer on port, " + registryPort);
				localServer=null;
				proxy.setServerRemote(true);

			}catch (Exception e) {

				String errorMsg = "SmartLinkServer is not running at " + hostName + ":" +registryPort;
				log.error(errorMsg,e);
				throw new ServerException(errorMsg);

			}

		}else {
			// In-process mode takes the server straight from the Spring context, with no RMI
			// involved.
			localServer = (LocalSmartLinkServer) ctx.getBean("localServer");
			remoteServer = null;
			proxy.setServerRemote(false);
		}
		
		proxy.setLocalServer(localServer);
		proxy.setRemoteServer(remoteServer);
		
		return proxy;
	}
	
}
