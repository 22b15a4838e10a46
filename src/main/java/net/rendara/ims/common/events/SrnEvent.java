/*
 * Abstract base on Spring's ApplicationEvent, which stores the source. Its protected descriptive
 * fields are not set here and are left to subclasses.
 */
package net.rendara.ims.common.events;

import org.springframework.context.ApplicationEvent;

public abstract class SrnEvent extends ApplicationEvent {

    protected String eventName;
    protected int eventNumber;
    protected String date;
    protected Long timeInMilliSecs;
    protected String descr;
    protected Integer sourceType;
    protected String sourceIpAddr;

    public SrnEvent(Object source) {
        super(source);
    }
}
