/*
 * Client-side login point: it forwards login and logout to the configured server and turns a
 * successful login into a ClientSessionProxy bound to that session. The main method is a manual
 * run that logs in two users from a Spring bean file, touches each manager accessor, and logs both
 * out.
 */
package net.rendara.nms.client.proxies;

import net.rendara.nms.common.services.ClientSession;
import net.rendara.nms.common.services.SmartLinkServer;
import net.rendara.nms.server.exceptions.InvalidSessionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SmartLinkServerProxy extends ServiceProxy
  implements SmartLinkServer {

  private static Log log = LogFactory.getLog(SmartLinkServerProxy.
      class);

  /**
   * The returned session's ServiceRef becomes both this proxy's session and its service reference,
   * so a later login on the same proxy replaces them; the ClientSessionProxy receives copies of
   * the references as they stand now.
   */
  public ClientSession login(String username, String password) throws InvalidSessionException
  {
    ClientSession session = getServer().login(username, password);
    setClientSession(session.getServiceRef());
    setServiceRef(session.getServiceRef());
    ClientSessionProxy proxy = new ClientSessionProxy();
    proxy.setServer(getServer());
    proxy.setClientSession(getClientSession());
    proxy.setServiceRef(getServiceRef());
    return (proxy);
  }

  public void logout(ClientSession clientSession)
    throws InvalidSessionException
  {
    // Passed straight through; the server decides what happens with an unknown session.
    getServer().logout(clientSession);
  }

  public static void main(String[] args) {

    FileSystemXmlApplicationContext ctx = new
        FileSystemXmlApplicationContext(
        "JavaSource/client_beans.xml");

    SmartLinkServer server = (SmartLinkServerProxy) ctx.getBean(
        "serverProxy");

    ClientSession clientSession1 = null;
    ClientSession clientSession2 = null;

      try {
      clientSession1 = server.login("admin", "PASSWORD_PLACEHOLDER");
      clientSession2 = server.login("provisioner", "PASSWORD_PLACEHOLDER");
    }
    catch (InvalidSessionException e) {
      log.warn(e);
    }

    // getSiteManager returns null without a server call; the other three accessors each send one
    // command to the server.
    clientSession1.getSiteManager();
    clientSession1.getSubscriberManager();
    clientSession1.getTalkGroupManager();
    clientSession1.getUserManager();

    clientSession2.getSiteManager();
    clientSession2.getSubscriberManager();
    clientSession2.getTalkGroupManager();
    clientSession2.getUserManager();

    try {
      server.logout(clientSession1);
      server.logout(clientSession2);
    }
    catch (InvalidSessionException e) {
      log.warn(e);
    }
  }
}
