/*
 * Contract for fetching events, posting one SrnEvent and queuing a batch of events; only
 * queueEvents declares no exception.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.events.SrnEvent;
import net.rendara.ims.common.exceptions.IwsException;

public interface EventService extends Service {

    ArrayList getEvents() throws IwsException, Exception;

    void putEvent(SrnEvent event) throws IwsException;

    void queueEvents(ArrayList events);
}
