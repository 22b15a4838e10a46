/*
 * Base for client proxies: it holds the server connection, the caller's session reference and the
 * reference of the remote service it stands for. The protected executeCommand(String, ArrayList)
 * packs these with an operation name and parameters into a Command, sends it through the server
 * and unwraps the return value.
 */
package net.rendara.nms.client.proxies;

import java.util.ArrayList;

import net.rendara.nms.common.Command;
import net.rendara.nms.common.Response;
import net.rendara.nms.common.services.Service;
import net.rendara.nms.common.services.ServiceRef;
import net.rendara.nms.common.services.SmartLinkServer;

public abstract class ServiceProxy implements Service {

  /**
   * Transient, so a serialized proxy arrives without a server and needs setServer before it can
   * send commands.
   */
  private transient SmartLinkServer server;
  private ServiceRef clientSession;
  private ServiceRef serviceRef;

  public void setServer(SmartLinkServer server) {
    this.server = server;
  }

  protected SmartLinkServer getServer() {
    return server;
  }

  protected ServiceRef getClientSession() {
    return clientSession;
  }

  protected void setClientSession(ServiceRef session) {
    this.clientSession = session;
  }

  public void setServiceRef(ServiceRef serviceRef) {
    this.serviceRef = serviceRef;
  }

  public ServiceRef getServiceRef() {
    return serviceRef;
  }

  public Response executeCommand(Command command) {
      return server.executeCommand(command);
  }

  /**
   * Both references are read at call time, so a proxy must have its session and service ref set
   * first; the Response object itself is dropped after its return value is read.
   */
  protected Object executeCommand(String operation, ArrayList params) {
    Command command = new Command();
    command.setSession(clientSession);
    command.setService(serviceRef);
    command.setOperation(operation);
    command.setParameters(params);
    Response response = executeCommand(command);
    return response.getReturnValue();
  }

}
