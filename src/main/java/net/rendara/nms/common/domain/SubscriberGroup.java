/*
 * Public contract of a subscriber group: a parent system plus two sets, talk group links and
 * subscribers, each changed through its own add and remove methods.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface SubscriberGroup extends SrnObject {
        System getSystem();

        void setSystem(System newTarget);

        Set getTalkGroupLinks();

        void addToTalkGroupLinks(SubscriberGroupTGLinks newTarget);

        void removeFromTalkGroupLinks(SubscriberGroupTGLinks targetToRemove);

        Set getSubscribers();

        void addToSubscribers(Subscriber newTarget);

        void removeFromSubscribers(Subscriber targetToRemove);
}
