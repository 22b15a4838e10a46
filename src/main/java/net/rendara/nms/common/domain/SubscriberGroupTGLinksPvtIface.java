/*
 * Field-only writes of a link's group, used by two-sided updates.
 */
package net.rendara.nms.common.domain;

interface SubscriberGroupTGLinksPvtIface extends TalkGroupLinkPvtIface
{
    public abstract void pvtSetSubscriberGroup(SubscriberGroup newTarget);
    public abstract void pvtNullifySubscriberGroup();
}
