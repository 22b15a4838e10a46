/*
 * Implements a subscriber group with one parent system and two one-to-many links, one to talk
 * group links and one to subscribers, where each member points back to at most one group. The add
 * methods reject null and existing members, take the member out of any previous group, then record
 * it here and set its back pointer. The remove methods require membership and clear both ends. The
 * pvt methods change only this side, and another group calls them when it takes a member away.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class SubscriberGroupImpl extends SrnObjectImpl
        implements SubscriberGroup, SubscriberGroupPvtIface {

    /**
     * Null until pvtSetSystem links this group to a system; setSystem throws while it is null.
     */
    System m_system = (System) null;

    /**
     * Every link in this set has this group as its getSubscriberGroup, and addToTalkGroupLinks and
     * removeFromTalkGroupLinks keep the two sides in step.
     */
    Set m_talkGroupLinks = new HashSet();

    Set m_subscribers = new HashSet();


    public System getSystem() {
        return m_system;
    }

    /**
     * Moves this child from its current parent system to newTarget.
     * Fails if this child has no parent yet.
     */
    public void setSystem(System newTarget) {
        System myOldParent = getSystem();
        if (myOldParent == null) {
            throw new RuntimeException("Child is not in association with a parent");
        }

        SubscriberGroup mySource = this;
        // Read before pvtNullifySystem clears m_system, so the old system can still be told to
        // drop this group.
        SystemPvtIface pvtTargetIface = (SystemPvtIface) m_system;

        pvtNullifySystem();
        pvtTargetIface.pvtRemoveFromSubscriberGroups(mySource);

        pvtTargetIface = (SystemPvtIface) newTarget;

        pvtSetSystem(newTarget);
        pvtTargetIface.pvtAddToSubscriberGroups(mySource);
    }

    public void pvtSetSystem(System newTarget) {
        m_system = newTarget;
    }
    public void pvtNullifySystem() {
        m_system = (System) null;
    }
    public void pvtDeleteChildOfSystem() {
        deleteThis();
    }

    public Set getTalkGroupLinks() {
        return new HashSet(m_talkGroupLinks);
    }
    /**
     * Links newTarget to this group, detaching it from its previous group first.
     */
    public void addToTalkGroupLinks(SubscriberGroupTGLinks newTarget) {
        if(newTarget == null)
            throw new RuntimeException("New target is null, use Nullify instead");
        SubscriberGroup myPubSourcePtrVar = this;
        SubscriberGroupPvtIface myPvtSourcePtrVar = this;
        SubscriberGroupTGLinks myPubTargetPtrVar = newTarget;
        SubscriberGroupTGLinksPvtIface myPvtTargetPtrVar = (SubscriberGroupTGLinksPvtIface) newTarget;
        // Adding a link that is already held here throws, even though the set itself would simply
        // absorb the duplicate.
        boolean weAreInRepr = pvtMvValidateIsInReprTalkGroupLinks(myPubTargetPtrVar);
        if(weAreInRepr)
            throw new RuntimeException("Instance is already in association");
        // A link owned by another group is taken from that group first; for example, adding a link
        // from group A to group B leaves A's set without it, B's set with it, and
        // getSubscriberGroup returning B.
        SubscriberGroup myOldSourcePubIfacePtr = myPubTargetPtrVar.getSubscriberGroup();
        if (myOldSourcePubIfacePtr != null) {
            SubscriberGroupPvtIface myOldSourcePvtIfacePtr = (SubscriberGroupPvtIface) myOldSourcePubIfacePtr;
            myOldSourcePvtIfacePtr.pvtRemoveFromTalkGroupLinks(myPubTargetPtrVar);
            myPvtTargetPtrVar.pvtNullifySubscriberGroup();
        }
        // Both ends are written only after the null and duplicate checks pass, so those failures
        // leave the links unchanged.
        myPvtSourcePtrVar.pvtAddToTalkGroupLinks(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetSubscriberGroup(myPubSourcePtrVar);
    }
    public void removeFromTalkGroupLinks(SubscriberGroupTGLinks targetToRemove) {
        if(targetToRemove == null)
            throw new RuntimeException("Input is null, use Nullify instead of Set");
        SubscriberGroup myPubSourcePtrVar = this;
        SubscriberGroupPvtIface myPvtSourcePtrVar = this;
        SubscriberGroupTGLinks myPubTargetPtrVar = targetToRemove;
        SubscriberGroupTGLinksPvtIface myPvtTargetPtrVar = (SubscriberGroupTGLinksPvtIface) targetToRemove;
        boolean weAreInRepr = pvtMvValidateIsInReprTalkGroupLinks(myPubTargetPtrVar);
        // Only a current member can be removed, and its group is then set to null rather than to
        // another group.
        if(!weAreInRepr)
            throw new RuntimeException("Instance not in association");
        myPvtSourcePtrVar.pvtRemoveFromTalkGroupLinks(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtNullifySubscriberGroup();
    }
    public boolean pvtMvValidateIsInReprTalkGroupLinks(SubscriberGroupTGLinks newTarget) {
        return m_talkGroupLinks.contains(newTarget);
    }
    public void pvtAddToTalkGroupLinks(SubscriberGroupTGLinks newTarget) {
        m_talkGroupLinks.add(newTarget);
    }
    public void pvtRemoveFromTalkGroupLinks(SubscriberGroupTGLinks targetToRemove) {
        m_talkGroupLinks.remove(targetToRemove);
    }
    public void setTalkGroupLinks(Set newTarget) {
        m_talkGroupLinks = newTarget;
    }
    public Set getSubscribers() {
        return new HashSet(m_subscribers);
    }
    /**
     * Links newTarget to this group, detaching it from its previous group first.
     */
    public void addToSubscribers(Subscriber newTarget) {
        // Follows the same steps as addToTalkGroupLinks for subscribers: a subscriber belongs to
        // at most one group, so adding it here takes it out of its previous group.
        if(newTarget == null)
            throw new RuntimeException("New target is null, use Nullify instead");
        SubscriberGroup myPubSourcePtrVar = this;
        SubscriberGroupPvtIface myPvtSourcePtrVar = this;
        Subscriber myPubTargetPtrVar = newTarget;
        SubscriberPvtIface myPvtTargetPtrVar = (SubscriberPvtIface) newTarget;
        boolean weAreInRepr = pvtMvValidateIsInReprSubscribers(myPubTargetPtrVar);
        if(weAreInRepr)
            throw new RuntimeException("Instance is already in association");
        // The previous group is found through the subscriber's public getter but updated through
        // the private interface, so none of that group's checks run.
        SubscriberGroup myOldSourcePubIfacePtr = myPubTargetPtrVar.getSubscriberGroup();
        if (myOldSourcePubIfacePtr != null) {
            SubscriberGroupPvtIface myOldSourcePvtIfacePtr = (SubscriberGroupPvtIface) myOldSourcePubIfacePtr;
            myOldSourcePvtIfacePtr.pvtRemoveFromSubscribers(myPubTargetPtrVar);
            myPvtTargetPtrVar.pvtNullifySubscriberGroup();
        }
        myPvtSourcePtrVar.pvtAddToSubscribers(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetSubscriberGroup(myPubSourcePtrVar);
    }
    public void removeFromSubscribers(Subscriber targetToRemove) {
        if(targetToRemove == null)
            throw new RuntimeException("Input is null, use Nullify instead of Set");
        SubscriberGroup myPubSourcePtrVar = this;
        SubscriberGroupPvtIface myPvtSourcePtrVar = this;
        Subscriber myPubTargetPtrVar = targetToRemove;
        SubscriberPvtIface myPvtTargetPtrVar = (SubscriberPvtIface) targetToRemove;
        boolean weAreInRepr = pvtMvValidateIsInReprSubscribers(myPubTargetPtrVar);
        // Throws for a subscriber that belongs to another group or to no group.
        if(!weAreInRepr)
            throw new RuntimeException("Instance not in association");
        myPvtSourcePtrVar.pvtRemoveFromSubscribers(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtNullifySubscriberGroup();
    }
    public boolean pvtMvValidateIsInReprSubscribers(Subscriber newTarget) {
        return m_subscribers.contains(newTarget);
    }
    public void pvtAddToSubscribers(Subscriber newTarget) {
        m_subscribers.add(newTarget);
    }
    public void pvtRemoveFromSubscribers(Subscriber targetToRemove) {
        m_subscribers.remove(targetToRemove);
    }
    /**
     * Replaces the set reference without copying it; getSubscribers then copies from the new set,
     * and a null set makes getSubscribers throw NullPointerException.
     */
    public void setSubscribers(Set newTarget) {
        m_subscribers = newTarget;
    }
    public void deleteThis() {
    }

}
