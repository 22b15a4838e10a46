package net.rendara.ims.server.impls;

import java.util.ArrayList;

import net.rendara.ims.common.events.SrnEvent;
import net.rendara.ims.common.exceptions.IwsException;
import net.rendara.ims.common.services.EventService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds events handed over by queueEvents until the next getEvents call drains them. Every read
 * and write of eventQ happens under its own monitor.
 */
public class EventServiceImpl extends ServiceImpl
  implements EventService 
{
  private static Log log =
      LogFactory.getLog(EventServiceImpl.class);
  private ArrayList eventQ = new ArrayList();

  /**
   * Get the events when they occur.
   * @return ArrayList
   * The list of SrnEvent objects.
   * @throws Exception
   */
  public ArrayList getEvents() throws Exception
  {
    ArrayList results = null;
    synchronized(eventQ) {
      if (eventQ.size() == 0) {
        try {
          log.info("No events in queue. Waiting for events. . .");
          // Waits with no timeout and releases the lock until queueEvents calls notifyAll.
          eventQ.wait(0);
        }
        catch (Exception e) {
          log.error(e);
          throw e;
        }
      }
      // Copying and clearing under the same lock means no event can be added between the two steps
      // and then lost.
      results = new ArrayList(eventQ);
      log.info("Returning "+results.size()+" events from server.");
      eventQ.clear();
    }
    return results;
  }

  /**
   * Single events are not queued; use queueEvents instead.
   * @param e
   * The event, ignored
   */
public void putEvent(SrnEvent e) throws IwsException
{
}

public void queueEvents(ArrayList events) {
  synchronized(eventQ) {
    eventQ.addAll(events);
    eventQ.notifyAll();

  }
}



}
