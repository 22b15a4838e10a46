/*
 * Relays events between the server and a local event service. A background thread keeps requesting
 * "getEvents" from the server and appends each non-empty batch to a shared queue. The local
 * getEvents blocks until that queue holds items and then drains it. The queue's own monitor guards
 * every read and write and carries the wake-up signal, while putEvent goes to the IwsEventService.
 */
package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.events.IwsEventService;
import net.rendara.ims.common.events.SrnEvent;
import net.rendara.ims.common.exceptions.IwsException;
import net.rendara.ims.common.services.EventService;
import net.rendara.ims.common.services.ServiceRef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventServiceProxy extends ServiceProxy implements EventService, Runnable {
	private static Log log = LogFactory.getLog(EventServiceProxy.class);
	private IwsEventService iwsEventService = null;
	private ArrayList eventQ = new ArrayList();
	
	public EventServiceProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP,sRef);
		// This is created before its thread starts, and eventQ is already set by its field
		// initializer, so both threads can use them at once.
		iwsEventService = new IwsEventService(this);
		new Thread(iwsEventService, "IwsAppListener").start();
		Thread serverEventListener = new Thread(this);
		serverEventListener.setName("ServerEventListener");
		serverEventListener.start();
	}
	
	public void run () {
		ArrayList events = null;
		ArrayList params = new ArrayList();
		// The loop never exits: a failed request is logged and the next request starts
		// immediately.
		while (true) {
			try {
				events = (ArrayList)executeCommand("getEvents", params);
				if (events != null && events.size() > 0) {
					this.queueEvents(events);
				} else {
					log.warn("Server returned an empty event list.");
				}
			} catch (Exception e) {
				log.warn("Exception getting events from server", e);
			}
		}
	}
	
	public ArrayList getEvents() throws Exception {
		ArrayList results = null;
		synchronized (eventQ) {
			log.debug("\nInside EventServiceProxy's getEvents()");
			if (eventQ.size() == 0) {
				try {
					log.info("\nNo events in queue. Waiting for events. . .");
					// A timeout of 0 waits until queueEvents calls notifyAll, and an interrupt is
					// logged and rethrown.
					eventQ.wait(0);
				} catch (Exception e) {
					log.warn("Service is interruped");
					throw e;
				}
			}
			// The queue is copied and then cleared under the lock. For example, three queued
			// events are returned and the queue is left empty for the next batch.
			results = new ArrayList(this.eventQ);
			log.info("\nReturning " + results.size() + " events.");
			eventQ.clear();
		}
		return results;
	}
	
	public void putEvent(SrnEvent e) throws IwsException {
		iwsEventService.putEvent(e);
	}
	
	public void queueEvents(ArrayList events) {
		synchronized (eventQ) {
			eventQ.addAll(events);
			log.debug("\nAdding events to EventServiceProxy queue and notifying.");
			eventQ.notifyAll();
			log.info("\nNotification sent from EventServiceProxy notifyAll()");
		}
	}
}
