/*
 * Client-side session handle whose accessors fetch the matching manager service from the server
 * and wrap it in a local proxy. Each accessor sends its operation under this proxy's session,
 * reads the returned manager's ServiceRef, and builds a new proxy sharing the same server
 * connection and session so that its own commands reach that manager.
 */
package net.rendara.nms.client.proxies;

import java.util.ArrayList;

import net.rendara.nms.common.services.ClientSession;
import net.rendara.nms.common.services.SiteManager;
import net.rendara.nms.common.services.SubscriberManager;
import net.rendara.nms.common.services.TalkGroupManager;
import net.rendara.nms.common.services.UserManager;

public class ClientSessionProxy extends ServiceProxy
  implements ClientSession {

  /**
   * Makes no server call; callers get null rather than a SiteManager proxy.
   */
  public SiteManager getSiteManager() {
    return null;
  }

  /**
   * The server's returned object is used only for its ServiceRef; the caller works through the new
   * proxy, not the returned manager.
   */
  public SubscriberManager getSubscriberManager() {

    ArrayList params = new ArrayList();
    SubscriberManager subscriberManager =
      (SubscriberManager) executeCommand("getSubscriberManager", params);
    SubscriberManagerProxy proxy = new SubscriberManagerProxy();
    proxy.setServer(getServer());
    proxy.setClientSession(getClientSession());
    proxy.setServiceRef(subscriberManager.getServiceRef());
    return (proxy);
  }

  public TalkGroupManager getTalkGroupManager() {

    ArrayList params = new ArrayList();
    TalkGroupManager talkGroupManager = (TalkGroupManager)
        executeCommand("getTalkGroupManager", params);
      TalkGroupManagerProxy proxy = new TalkGroupManagerProxy();
      proxy.setServer(getServer());
      proxy.setClientSession(getClientSession());
      proxy.setServiceRef(talkGroupManager.getServiceRef());
      return (proxy);
  }

  public UserManager getUserManager() {

    ArrayList params = new ArrayList();
    UserManager userManager = (UserManager) executeCommand("getUserManager",
      params);
    UserManagerProxy proxy = new UserManagerProxy();
    proxy.setServer(getServer());
    proxy.setClientSession(getClientSession());
    proxy.setServiceRef(userManager.getServiceRef());

    return (proxy);
  }
}
