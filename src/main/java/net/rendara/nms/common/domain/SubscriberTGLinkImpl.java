/*
 * Holds a talk group link's single subscriber and keeps that subscriber's link set in agreement
 * with it. setSubscriber and nullifySubscriber change this field through pvt methods and the
 * subscriber's set through its pvt add and remove. This mirrors Subscriber.addToTalkGroupLinks
 * from the other end.
 */
package net.rendara.nms.common.domain;

public class SubscriberTGLinkImpl extends TalkGroupLinkImpl implements SubscriberTGLink,  SubscriberTGLinkPvtIface
{
    Subscriber m_subscriber = (Subscriber)null;

    public Subscriber getSubscriber()
    {
        return m_subscriber;
    }

    /**
     * Throws on null. A current subscriber, if any, loses this link and the field is cleared. Only
     * then is the new subscriber stored and given this link, so the link sits in at most one
     * subscriber's set.
     */
    public void setSubscriber(Subscriber newTarget)
    {

        if(newTarget == null)
            throw new RuntimeException("Reference to instance is null");

        SubscriberTGLink myPubSourcePtrVar = (SubscriberTGLink)this;
        SubscriberTGLinkPvtIface myPvtSourcePtrVar = (SubscriberTGLinkPvtIface)this;

        Subscriber myPubTargetPtrVar = newTarget;
        SubscriberPvtIface myPvtTargetPtrVar = (SubscriberPvtIface)newTarget;

        Subscriber myOldTargetIface = getSubscriber();
        if(myOldTargetIface != null)
        {
            SubscriberPvtIface myOldTargetPvtIface = (SubscriberPvtIface)myOldTargetIface;

            // all these should be done as pvt operations
            myPvtSourcePtrVar.pvtNullifySubscriber();
            myOldTargetPvtIface.pvtRemoveFromTalkGroupLinks(myPubSourcePtrVar);

        }

        myPvtSourcePtrVar.pvtSetSubscriber(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtAddToTalkGroupLinks(myPubSourcePtrVar);

    }

    /**
     * Returns quietly when unset. Otherwise it clears the field, then drops this link from the old
     * subscriber's set.
     */
    public void nullifySubscriber()
    {
        Subscriber myOldPubTargetIface = getSubscriber();
        if(myOldPubTargetIface == null)
            return;

        SubscriberPvtIface myOldTargetPvtIface = (SubscriberPvtIface)myOldPubTargetIface;

        SubscriberTGLink myPubSourcePtrVar = (SubscriberTGLink)this;
        SubscriberTGLinkPvtIface myPvtSourcePtrVar = (SubscriberTGLinkPvtIface)this;

        Subscriber myPubTargetPtrVar = myOldPubTargetIface;
        SubscriberPvtIface myPvtTargetPtrVar = (SubscriberPvtIface)myOldPubTargetIface;

        myPvtSourcePtrVar.pvtNullifySubscriber();
        myPvtTargetPtrVar.pvtRemoveFromTalkGroupLinks(myPubSourcePtrVar);

    }

    public void pvtSetSubscriber(Subscriber newTarget)
    {
        m_subscriber = newTarget;
    }

    public void pvtNullifySubscriber()
    {
        m_subscriber = (Subscriber)null;
    }

    public void deleteThis()
    {
        // no cleanup required
    }
}
