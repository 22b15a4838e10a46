/*
 * Models a subscriber with an admin status, an ESN string and three associations: a parent system,
 * a set of subscriber talk group links and one subscriber group. Each public association change
 * updates this object through its own pvt methods and the other end through that end's pvt
 * methods, so both ends agree. The pvt methods touch only local fields and do no checks.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class SubscriberImpl extends SrnObjectImpl implements Subscriber, SubscriberPvtIface
{
    long m_adminStatus;
    String m_ESN;
    /**
     * Here System resolves to this package's System interface, which shadows java.lang.System
     * inside the package.
     */
    System m_system = (System)null;
    /**
     * A raw set of SubscriberTGLink objects, so membership checks use the links' equals and
     * hashCode.
     */
    Set m_talkGroupLinks = new HashSet();
    SubscriberGroup m_subscriberGroup = (SubscriberGroup)null;

    public long getAdminStatus()
    {
        return m_adminStatus;
    }

    public void setAdminStatus(long newValue)
    {
        m_adminStatus = newValue;
    }

    public String getESN()
    {
        return m_ESN;
    }

    public void setESN(String newValue)
    {
        m_ESN = newValue;
    }

    public System getSystem()
    {
        return m_system;
    }

    /**
     * Moves the subscriber to another system and needs an existing parent, or it throws. The old
     * system loses this subscriber before newTarget is stored and gains it.
     */
    public void setSystem(System newTarget)
    {

        System myOldParent = getSystem();
        if(myOldParent == null)
            throw new RuntimeException("Child is not in association with a parent");

        Subscriber mySource = (Subscriber)this;

        // Read before pvtNullifySystem, because after that call m_system is null and the old
        // system could no longer be reached.
        SystemPvtIface pvtTargetIface = (SystemPvtIface)m_system;

        pvtNullifySystem();
        pvtTargetIface.pvtRemoveFromSubscribers(mySource);

        pvtTargetIface = (SystemPvtIface)newTarget;
        pvtSetSystem(newTarget);
        pvtTargetIface.pvtAddToSubscribers(mySource);

    }

    public void pvtSetSystem(System newTarget)
    {
        m_system = newTarget;
    }

    public void pvtNullifySystem()
    {
        m_system = (System)null;
    }

    /**
     * Child-deletion hook on the system side; it just runs deleteThis.
     */
    public void pvtDeleteChildOfSystem()
    {
        deleteThis();
    }

    public Set getTalkGroupLinks()
    {
        // Returns a copy, so a caller's changes leave m_talkGroupLinks alone; use add and remove
        // to change membership.
        return new HashSet(m_talkGroupLinks);
    }

    /**
     * Throws on null, or if the link is already in this set. A link held by another subscriber is
     * first dropped from that subscriber's set and its back reference cleared; then it is added
     * here and pointed at this subscriber. Example: link L on subscriber A, added to B, ends with
     * A's set without L, B's set with L, and L.getSubscriber() returning B.
     */
    public void addToTalkGroupLinks(SubscriberTGLink newTarget)
    {

        if(newTarget == null)
            throw new RuntimeException("New target is null, use Nullify instead");

        Subscriber myPubSourcePtrVar = (Subscriber)this;
        SubscriberPvtIface myPvtSourcePtrVar = (SubscriberPvtIface)this;

        SubscriberTGLink myPubTargetPtrVar = newTarget;
        SubscriberTGLinkPvtIface myPvtTargetPtrVar = (SubscriberTGLinkPvtIface)newTarget;

        boolean weAreInRepr = pvtMvValidateIsInReprTalkGroupLinks(myPubTargetPtrVar);
        if(weAreInRepr)
            throw new RuntimeException("Instance is already in association");

        Subscriber myOldSourcePubIfacePtr = myPubTargetPtrVar.getSubscriber();
        if(myOldSourcePubIfacePtr != null)
        {
            SubscriberPvtIface myOldSourcePvtIfacePtr =
                (SubscriberPvtIface)myOldSourcePubIfacePtr;

            myOldSourcePvtIfacePtr.pvtRemoveFromTalkGroupLinks(myPubTargetPtrVar);
            myPvtTargetPtrVar.pvtNullifySubscriber();

        }

        myPvtSourcePtrVar.pvtAddToTalkGroupLinks(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetSubscriber(myPubSourcePtrVar);

    }

    /**
     * Throws on null, or when the link is not in this set. Otherwise it removes the link and
     * clears the link's subscriber reference.
     */
    public void removeFromTalkGroupLinks(SubscriberTGLink targetToRemove)
    {

        if(targetToRemove == null)
            throw new RuntimeException("Input is null, use Nullify instead of Set");

        Subscriber myPubSourcePtrVar = (Subscriber)this;
        SubscriberPvtIface myPvtSourcePtrVar = (SubscriberPvtIface)this;

        SubscriberTGLink myPubTargetPtrVar = targetToRemove;
        SubscriberTGLinkPvtIface myPvtTargetPtrVar = (SubscriberTGLinkPvtIface)targetToRemove;

        boolean weAreInRepr = pvtMvValidateIsInReprTalkGroupLinks(myPubTargetPtrVar);
        if(!weAreInRepr)
            throw new RuntimeException("Instance not in association");

        myPvtSourcePtrVar.pvtRemoveFromTalkGroupLinks(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtNullifySubscriber();

    }

    public boolean pvtMvValidateIsInReprTalkGroupLinks(SubscriberTGLink newTarget)
    {
        return m_talkGroupLinks.contains(newTarget);
    }

    public void pvtAddToTalkGroupLinks(SubscriberTGLink newTarget)
    {
        m_talkGroupLinks.add(newTarget);
    }

    public void pvtRemoveFromTalkGroupLinks(SubscriberTGLink targetToRemove)
    {
        m_talkGroupLinks.remove(targetToRemove);
    }

    /**
     * Replaces the set reference directly, with no copy made and no link back references updated.
     */
    public void setTalkGroupLinks(Set newTarget)
    {
        m_talkGroupLinks = newTarget;
    }

    public SubscriberGroup getSubscriberGroup()
    {
        return m_subscriberGroup;
    }

    /**
     * Same order as the link-side setter: detach from any current group, then store newTarget and
     * add this subscriber to it. Null throws.
     */
    public void setSubscriberGroup(SubscriberGroup newTarget)
    {

        if(newTarget == null)
            throw new RuntimeException("Reference to instance is null");

        Subscriber myPubSourcePtrVar = (Subscriber)this;
        SubscriberPvtIface myPvtSourcePtrVar = (SubscriberPvtIface)this;

        SubscriberGroup myPubTargetPtrVar = newTarget;
        SubscriberGroupPvtIface myPvtTargetPtrVar = (SubscriberGroupPvtIface)newTarget;

        SubscriberGroup myOldTargetIface = getSubscriberGroup();
        if(myOldTargetIface != null)
        {
            SubscriberGroupPvtIface myOldTargetPvtIface = (SubscriberGroupPvtIface)myOldTargetIface;

            // all these should be done as pvt operations
            myPvtSourcePtrVar.pvtNullifySubscriberGroup();
            myOldTargetPvtIface.pvtRemoveFromSubscribers(myPubSourcePtrVar);

        }

        myPvtSourcePtrVar.pvtSetSubscriberGroup(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtAddToSubscribers(myPubSourcePtrVar);

    }

    /**
     * Does nothing when no group is set.
     */
    public void nullifySubscriberGroup()
    {
        SubscriberGroup myOldPubTargetIface = getSubscriberGroup();
        if(myOldPubTargetIface == null)
            return;

        SubscriberGroupPvtIface myOldTargetPvtIface = (SubscriberGroupPvtIface)myOldPubTargetIface;

        Subscriber myPubSourcePtrVar = (Subscriber)this;
        SubscriberPvtIface myPvtSourcePtrVar = (SubscriberPvtIface)this;

        SubscriberGroup myPubTargetPtrVar = myOldPubTargetIface;
        SubscriberGroupPvtIface myPvtTargetPtrVar = (SubscriberGroupPvtIface)myOldPubTargetIface;

        myPvtSourcePtrVar.pvtNullifySubscriberGroup();
        myPvtTargetPtrVar.pvtRemoveFromSubscribers(myPubSourcePtrVar);

    }

    public void pvtSetSubscriberGroup(SubscriberGroup newTarget)
    {
        m_subscriberGroup = newTarget;
    }

    public void pvtNullifySubscriberGroup()
    {
        m_subscriberGroup = (SubscriberGroup)null;
    }

    public void deleteThis()
    {
    }
}
