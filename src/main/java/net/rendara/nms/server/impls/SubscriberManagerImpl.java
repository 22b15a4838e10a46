package net.rendara.nms.server.impls;

import java.util.ArrayList;

import net.rendara.nms.common.domain.Subscriber;
import net.rendara.nms.common.domain.SubscriberGroup;
import net.rendara.nms.common.services.SubscriberManager;

/**
 * Reached through executeCommand when the command's service name resolves to a bean of this class.
 */
public class SubscriberManagerImpl extends ServiceImpl
	implements SubscriberManager
{
	public SubscriberManagerImpl()
	{
	}

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#getAllSubscriberGroups(java.lang.String)
     */
    public ArrayList getAllSubscriberGroups(String domainName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#getSubscriberGroup(java.lang.String)
     */
    public SubscriberGroup getSubscriberGroup(String subscriberGroupName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#addSubscriberGroup(net.rendara.nms.common.domain.SubscriberGroup)
     */
    public SubscriberGroup addSubscriberGroup(SubscriberGroup subscriberGroup)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#updateSubscriberGroup(net.rendara.nms.common.domain.SubscriberGroup)
     */
    public SubscriberGroup updateSubscriberGroup(SubscriberGroup subscriberGroup)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#deleteSubscriberGroup(java.lang.String)
     */
    public void deleteSubscriberGroup(String subscriberGroupName)
    {
        // TODO Auto-generated method stub
        
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#getAllSubscribers(java.lang.String, java.lang.String)
     */
    public ArrayList getAllSubscribers(
        String domainName,
        String subscriberGroupName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#getSubscriber(java.lang.String)
     */
    public Subscriber getSubscriber(String subscriberName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#addSubscriber(net.rendara.nms.common.domain.Subscriber)
     */
    public Subscriber addSubscriber(Subscriber subscriber)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#updateSubscriber(net.rendara.nms.common.domain.Subscriber)
     */
    public Subscriber updateSubscriber(Subscriber subscriber)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SubscriberManager#deleteSubscriber(java.lang.String)
     */
    public void deleteSubscriber(String subscriberName)
    {
        // TODO Auto-generated method stub
        
    }
}
