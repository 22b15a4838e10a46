/*
 * Declares a system's operations: a network reference and six collections, namely RFSSs, user
 * profiles, talk groups, talk group links, subscribers and subscriber groups. Each collection has
 * a getter, create methods taking a unique id, and a delete method.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface System extends SrnObject
{
    public abstract Network getNetwork();
    public abstract void setNetwork(Network newTarget);

    public abstract Set getRfsss();
    public abstract RFSS createRFSSInRfsss(long mvUniqueId);
    public abstract void deleteFromRfsss(RFSS targetToBeDeleted);

    public abstract Set getUserProfiles();
    public abstract UserProfile createUserProfileInUserProfiles(long mvUniqueId);
    public abstract void deleteFromUserProfiles(UserProfile targetToBeDeleted);

    public abstract Set getTalkGroups();
    public abstract TalkGroup createTalkGroupInTalkGroups(long mvUniqueId);
    public abstract void deleteFromTalkGroups(TalkGroup targetToBeDeleted);

    public abstract Set getTalkGroupLinks();
    /**
     * Both link create methods return the shared TalkGroupLink type, so a caller that needs
     * subscriber-specific methods must cast.
     */
    public abstract TalkGroupLink createSubscriberTGLinkInTalkGroupLinks(long mvUniqueId);
    public abstract TalkGroupLink createSubscriberGroupTGLinksInTalkGroupLinks(long mvUniqueId);
    public abstract void deleteFromTalkGroupLinks(TalkGroupLink targetToBeDeleted);

    public abstract Set getSubscribers();
    public abstract Subscriber createSubscriberInSubscribers(long mvUniqueId);
    public abstract void deleteFromSubscribers(Subscriber targetToBeDeleted);

    public abstract Set getSubscriberGroups();
    public abstract SubscriberGroup createSubscriberGroupInSubscriberGroups(long mvUniqueId);
    public abstract void deleteFromSubscriberGroups(SubscriberGroup targetToBeDeleted);

}
