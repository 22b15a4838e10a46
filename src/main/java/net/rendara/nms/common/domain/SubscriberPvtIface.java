/*
 * Single-sided subscriber operations that change only local state. The public association methods
 * on both ends call them to keep the two ends in step.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface SubscriberPvtIface extends SrnObjectPvtIface
{
    public abstract void pvtSetSystem(System newTarget);
    public abstract void pvtNullifySystem();
    public abstract void pvtDeleteChildOfSystem();
    public abstract void pvtAddToTalkGroupLinks(SubscriberTGLink newTarget);
    public abstract void pvtRemoveFromTalkGroupLinks(SubscriberTGLink targetToRemove);
    public abstract void setTalkGroupLinks(Set newTarget);
    public abstract void pvtSetSubscriberGroup(SubscriberGroup newTarget);
    public abstract void pvtNullifySubscriberGroup();
}
