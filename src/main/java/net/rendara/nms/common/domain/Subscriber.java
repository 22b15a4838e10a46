/*
 * Public contract of a subscriber: an admin status, an ESN, a parent system, a set of talk group
 * links, and a subscriber group that nullifySubscriberGroup can clear.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface Subscriber extends SrnObject {
    long getAdminStatus();
    void setAdminStatus(long newValue);
    String getESN();
    void setESN(String newValue);
    System getSystem();
    void setSystem(System newTarget);
    Set getTalkGroupLinks();
    void addToTalkGroupLinks(SubscriberTGLink newTarget);
    void removeFromTalkGroupLinks(SubscriberTGLink targetToRemove);
    SubscriberGroup getSubscriberGroup();
    void setSubscriberGroup(SubscriberGroup newTarget);
    void nullifySubscriberGroup();
}
