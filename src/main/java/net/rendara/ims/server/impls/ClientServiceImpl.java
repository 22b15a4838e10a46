package net.rendara.ims.server.impls;

import net.rendara.ims.common.services.ClientService;
import net.rendara.ims.common.services.EventService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * The service of one logged in client: holds its credentials and
 * hands out the services it may use.
 */
public class ClientServiceImpl extends ServiceImpl
    implements ClientService
{
  private String username;
  private String password;
  private EventService eventService;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setEventService(EventService eventService) {
    this.eventService = eventService;
  }

  public ServiceRef getEventService() {
    return eventService.getServiceRef();
  }
}
