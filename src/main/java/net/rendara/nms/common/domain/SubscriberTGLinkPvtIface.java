/*
 * Field-only writes of a link's subscriber, for two-sided updates.
 */
package net.rendara.nms.common.domain;

interface SubscriberTGLinkPvtIface extends TalkGroupLinkPvtIface
{
    public abstract void pvtSetSubscriber(Subscriber newTarget);
    public abstract void pvtNullifySubscriber();
}
