/*
 * Keeps one link's reference to a subscriber group in step with that group's own set of talk group
 * links. The public set and nullify methods change this field through the pvt methods and the
 * group through its pvt add and remove, so both sides agree. The pvt methods only write the field.
 */
package net.rendara.nms.common.domain;

public class SubscriberGroupTGLinksImpl extends TalkGroupLinkImpl implements SubscriberGroupTGLinks,  SubscriberGroupTGLinksPvtIface
{
    /**
     * Null until setSubscriberGroup runs. Only the pvt methods write it.
     */
    SubscriberGroup m_subscriberGroup = (SubscriberGroup)null;

    public SubscriberGroup getSubscriberGroup()
    {
        return m_subscriberGroup;
    }

    /**
     * Throws on null; use nullifySubscriberGroup to detach. If a group is already set, the field
     * is cleared and this link is removed from that group first. Then the new group is stored and
     * gets this link, so the link is never listed under two groups. Passing the current group
     * again removes it and then adds it back.
     */
    public void setSubscriberGroup(SubscriberGroup newTarget)
    {

        if(newTarget == null)
            throw new RuntimeException("Reference to instance is null");

        SubscriberGroupTGLinks myPubSourcePtrVar = (SubscriberGroupTGLinks)this;
        SubscriberGroupTGLinksPvtIface myPvtSourcePtrVar = (SubscriberGroupTGLinksPvtIface)this;

        SubscriberGroup myPubTargetPtrVar = newTarget;
        SubscriberGroupPvtIface myPvtTargetPtrVar = (SubscriberGroupPvtIface)newTarget;

        SubscriberGroup myOldTargetIface = getSubscriberGroup();
        if(myOldTargetIface != null)
        {
            SubscriberGroupPvtIface myOldTargetPvtIface = (SubscriberGroupPvtIface)myOldTargetIface;

            // all these should be done as pvt operations
            myPvtSourcePtrVar.pvtNullifySubscriberGroup();
            myOldTargetPvtIface.pvtRemoveFromTalkGroupLinks(myPubSourcePtrVar);

        }

        myPvtSourcePtrVar.pvtSetSubscriberGroup(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtAddToTalkGroupLinks(myPubSourcePtrVar);

    }

    /**
     * Returns quietly when no group is set. Otherwise it clears the field, then removes this link
     * from the old group.
     */
    public void nullifySubscriberGroup()
    {
        SubscriberGroup myOldPubTargetIface = getSubscriberGroup();
        if(myOldPubTargetIface == null)
            return;

        SubscriberGroupPvtIface myOldTargetPvtIface = (SubscriberGroupPvtIface)myOldPubTargetIface;

        SubscriberGroupTGLinks myPubSourcePtrVar = (SubscriberGroupTGLinks)this;
        SubscriberGroupTGLinksPvtIface myPvtSourcePtrVar = (SubscriberGroupTGLinksPvtIface)this;

        SubscriberGroup myPubTargetPtrVar = myOldPubTargetIface;
        SubscriberGroupPvtIface myPvtTargetPtrVar = (SubscriberGroupPvtIface)myOldPubTargetIface;

        myPvtSourcePtrVar.pvtNullifySubscriberGroup();
        myPvtTargetPtrVar.pvtRemoveFromTalkGroupLinks(myPubSourcePtrVar);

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
        // no cleanup required
    }
}
