/*
 * Lazily creates one shared configuration object. It loads the Spring context from
 * client_beans.xml on the classpath and keeps that context's NodeCacheManager bean for callers of
 * getNodeManager.
 */
package net.rendara.ims.client.iws.system;

import net.rendara.ims.client.iws.model.NodeCacheManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ImsUIConfig
{
	private static Log log = LogFactory.getLog(ImsUIConfig.class);
	
	private static ImsUIConfig uiConfig;
	private ClassPathXmlApplicationContext ctx;
	private NodeCacheManager nodeManager;

	public static ImsUIConfig getInstance()
    {
    	// The unlocked check skips synchronization once the instance exists. newInstance checks
    	// again under the class lock, so concurrent first calls construct only one instance.
    	if(uiConfig == null)
    	{
    		uiConfig = newInstance();
    	}
    	return uiConfig;
    }
	
    private synchronized static ImsUIConfig newInstance()
    {
		if (uiConfig == null)
		{
			uiConfig = new ImsUIConfig();
		}
		return uiConfig;
    }
    
	private ImsUIConfig()
	{
		log.debug("ImsUIConfig instance constructed.");
		init();
	}
	
	private void init()
	{
		try
		{
			ctx = new ClassPathXmlApplicationContext("client_beans.xml");
			nodeManager = (NodeCacheManager)ctx.getBean("NodeCacheManager");
		} catch (Exception e)
		{
			e.printStackTrace();
			log.error("\ninit failed.");
		}
	}

	public NodeCacheManager getNodeManager()
	{
		return nodeManager;
	}
}
