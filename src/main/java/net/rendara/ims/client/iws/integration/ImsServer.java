/*
 * Lazily created singleton that connects the client to the IMS server. Construction loads the
 * Spring context from server_beans.xml and takes the SmartLinkServer proxy from its ImsRegistry
 * bean. login then obtains the client service proxy and, through it, the event service proxy, and
 * logout hands the client service back and clears both. Callers must log in before
 * getEventServiceProxy returns anything but null.
 */
package net.rendara.ims.client.iws.integration;

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.proxies.ClientServiceProxy;
import net.rendara.ims.client.proxies.EventServiceProxy;
import net.rendara.ims.client.proxies.SmartLinkServerProxy;
import net.rendara.ims.common.ImsRegistry;
import net.rendara.ims.common.exceptions.ServerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ImsServer implements IwsConstant {
	private static Log log = LogFactory.getLog(ImsServer.class);

    private static ImsServer theServer;
	
	private ClientServiceProxy clientServiceProxy;

	private SmartLinkServerProxy proxy;

	private EventServiceProxy eventServiceProxy;

    private ClassPathXmlApplicationContext ctx;
    
    private boolean eventsRunning = false;

	
    /**
     * The unlocked null check is repeated inside the synchronized newInstance, which checks again
     * under its lock before constructing.
     */
    public static ImsServer getInstance() {
        if (theServer == null) {
            theServer = newInstance();
        }
        return theServer;
    }	
    
	private ImsServer() {
        log.debug("ImsServer instance constructed.");
        init();		
	}
	
    private void init(){
        // Failures are printed and logged but not rethrown, so the instance still exists with
        // proxy left null.
        try {
           ctx = new ClassPathXmlApplicationContext("server_beans.xml");
            ImsRegistry imsRegistry = (ImsRegistry) ctx.getBean("ImsRegistry");
            proxy = imsRegistry.getSmartLinkServer();
        }catch(Exception e) {
        	e.printStackTrace();
            log.error("\ninit failed.");
        }
    }	

	public void login(String userName, String password)
			throws ServerException {
		clientServiceProxy = (ClientServiceProxy)proxy.login(userName, password);
		eventServiceProxy = (EventServiceProxy)clientServiceProxy.getEventService();
		// Set only after both proxies are obtained; a ServerException from either call leaves it
		// unchanged, and nothing in this class sets it back to false.
		eventsRunning = true;
	}
	
	public void logout() throws ServerException {
		if (proxy != null && clientServiceProxy != null) {
			proxy.logout(clientServiceProxy);
			clientServiceProxy = null;
			eventServiceProxy = null;
		}
	}
	
	public void populateAgencyTreeModel() {
	}
	
	public void populateChannelTreeModel() {
		
	}
	
	public void populateIncidnetTreeModel() throws ServerException {
		
	}
    public void reload() {
    	
    }
    
    private static synchronized ImsServer  newInstance(){
        if (theServer == null) {
            theServer = new ImsServer();
        }
        return theServer;
    }	
    
    public EventServiceProxy getEventServiceProxy(){
    	return eventServiceProxy;
    }
    
    public boolean isEventsRunning() {
    	return eventsRunning;
    }
}
