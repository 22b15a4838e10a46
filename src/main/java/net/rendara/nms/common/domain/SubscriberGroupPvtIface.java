/*
 * One-sided, package-private operations on a subscriber group's links. SubscriberGroupImpl's add
 * methods call pvtRemoveFromTalkGroupLinks or pvtRemoveFromSubscribers on a member's previous
 * group, so that group drops the member without running its own membership checks.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface SubscriberGroupPvtIface    extends SrnObjectPvtIface {
        public void pvtSetSystem(System newTarget);
        public void pvtNullifySystem();
        public void pvtDeleteChildOfSystem();
        public void pvtAddToTalkGroupLinks(SubscriberGroupTGLinks newTarget);
        public void pvtRemoveFromTalkGroupLinks(SubscriberGroupTGLinks targetToRemove);
        public void setTalkGroupLinks(Set newTarget);
        public void pvtAddToSubscribers(Subscriber newTarget);
        public void pvtRemoveFromSubscribers(Subscriber targetToRemove);
        public void setSubscribers(Set newTarget);
}
