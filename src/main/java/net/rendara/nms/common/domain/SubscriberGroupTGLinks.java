/*
 * A talk group link that can belong to one subscriber group, or to none after
 * nullifySubscriberGroup.
 */
package net.rendara.nms.common.domain;

public interface SubscriberGroupTGLinks  extends TalkGroupLink {

        public SubscriberGroup getSubscriberGroup();
        public void setSubscriberGroup(SubscriberGroup newTarget);
        public void nullifySubscriberGroup();
}
