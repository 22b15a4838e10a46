/*
 * Declares subscriber group and subscriber operations. Groups are listed per domain name, and
 * subscribers per domain name and group name. Single items are fetched and deleted by name, and
 * add and update return the resulting group or subscriber. All lists come back as raw ArrayLists.
 */
package net.rendara.nms.common.services;

import java.util.ArrayList;

import net.rendara.nms.common.domain.Subscriber;
import net.rendara.nms.common.domain.SubscriberGroup;

/**
 * SubscriberManager.java
 */
public interface SubscriberManager extends Service
{
    public ArrayList getAllSubscriberGroups(String domainName);
    public SubscriberGroup getSubscriberGroup(String subscriberGroupName);
    public SubscriberGroup addSubscriberGroup(SubscriberGroup subscriberGroup);
    public SubscriberGroup updateSubscriberGroup(SubscriberGroup subscriberGroup);
    public void deleteSubscriberGroup(String subscriberGroupName);

    public ArrayList getAllSubscribers(String domainName, String subscriberGroupName);
    public Subscriber getSubscriber(String subscriberName);
    public Subscriber addSubscriber(Subscriber subscriber);
    public Subscriber updateSubscriber(Subscriber subscriber);
    public void deleteSubscriber(String subscriberName);

}
