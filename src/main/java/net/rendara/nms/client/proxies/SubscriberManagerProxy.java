/*
 * Subscriber management proxy whose methods all return null or do nothing, without sending any
 * command to the server.
 */
package net.rendara.nms.client.proxies;

import java.util.ArrayList;

import net.rendara.nms.common.domain.Subscriber;
import net.rendara.nms.common.domain.SubscriberGroup;
import net.rendara.nms.common.services.SubscriberManager;

public class SubscriberManagerProxy extends ServiceProxy
  implements SubscriberManager {

  /**
   * The domain name is ignored and the result is null, not an empty list.
   */
  public ArrayList getAllSubscriberGroups(String domainName) {
    return null;
  }

  public SubscriberGroup getSubscriberGroup(String name) {
    return null;
  }

  public SubscriberGroup addSubscriberGroup(SubscriberGroup
                                            subscriberGroup) {
    return null;
  }

  public SubscriberGroup updateSubscriberGroup(SubscriberGroup
                                               subscriberGroup) {
    return null;
  }

  /**
   * Returns normally without contacting the server, so callers get no signal that nothing was
   * deleted.
   */
  public void deleteSubscriberGroup(String name) {
  }

  /**
   * Neither filter is used; callers receive null and must check before iterating.
   */
  public ArrayList getAllSubscribers(String domainName, String
                                     subscriberGroupName) {
    return null;
  }

  public Subscriber getSubscriber(String name) {
    return null;
  }

  public Subscriber addSubscriber(Subscriber subscriber) {
    return null;
  }

  public Subscriber updateSubscriber(Subscriber subscriber) {
    return null;
  }

  public void deleteSubscriber(String name) {
  }
}
