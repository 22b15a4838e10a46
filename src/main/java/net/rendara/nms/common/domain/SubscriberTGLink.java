/*
 * Public view of a talk group link pointing at one subscriber.
 */
package net.rendara.nms.common.domain;

public interface SubscriberTGLink extends TalkGroupLink
{
    public abstract Subscriber getSubscriber();
    public abstract void setSubscriber(Subscriber newTarget);
    public abstract void nullifySubscriber();

}
