/*
 * Serves as a session-holding command dispatcher: login creates a client service bean per user
 * name and stores it in a shared map, logout removes it, and executeCommand resolves a target
 * service bean and runs a named operation on it through reflection. Each command other than a
 * login must carry a session that is found in the map. Each command then gets a fresh
 * ExecutionContext with a counter-issued id. executeOperation matches the operation by name and
 * argument classes, and invokes it only if it appears on the class's own service interfaces. The
 * maps must be injected through the setters before any login or command.
 */
package net.rendara.ims.server.impls;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import net.rendara.ims.common.Command;
import net.rendara.ims.common.LocalSmartLinkServer;
import net.rendara.ims.common.ObjectRef;
import net.rendara.ims.common.RemoteSmartLinkServer;
import net.rendara.ims.common.Response;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ClientService;
import net.rendara.ims.common.services.Service;
import net.rendara.ims.common.services.ServiceRef;
import net.rendara.ims.server.ExecutionContext;
import net.rendara.ims.server.exceptions.InvalidOperationException;
import net.rendara.ims.server.exceptions.InvalidSessionException;
import net.rendara.ims.server.exceptions.NoSuchServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SmartLinkServerImpl extends ServiceImpl
    implements LocalSmartLinkServer, RemoteSmartLinkServer, ApplicationContextAware
{
  /**
   * Shared by all instances and incremented under the class lock, so the first id handed out is 1.
   */
  private static long executionId = 0;
  private static Log log = LogFactory.getLog(SmartLinkServerImpl.class);
  private static Random random = new Random();

  /**
   * Holds ClientServiceImpl sessions keyed by Integer, at most one per user name as enforced by
   * login.
   */
  private Map clientServices;
  private Map executions;
  private ServiceRef serviceRef;

  public static synchronized long getNextExecutionId() {
    return ++executionId;
  }

  /**
   * Draws from the shared generator, so ids are not ordered and may be negative.
   */
  public static synchronized int getNextObjId() {
         return random.nextInt();
  }

  public Service getParentService(ObjectRef objectRef) {
      // The server has no parent, so this is always null.
      return null;
  }

  public Service getChildService(ObjectRef objectRef) {
      Service service = null;
      // Only tags naming ClientService are resolved; the id then selects the session, and an
      // unknown id yields null rather than an exception.
      if (objectRef.getTag().equals(ClientService.class.getName())) {
          service = (Service) clientServices.get(objectRef.getId());
          return service;
      }
      else
          throw new NoSuchServiceException("Unable to find service: " +
                                           objectRef.getTag());
  }
  public ClientServiceImpl getClientService(ObjectRef session) {
    return (ClientServiceImpl) clientServices.get(session.getId());
  }

  public void setClientServices(Map clientServices) {
    this.clientServices = clientServices;
  }

  public void setExecutions(Map executions) {
    this.executions = executions;
  }

  public Map getExecutions() { return executions; }

  public void setServiceRef(ServiceRef serviceRef) {
    this.serviceRef = serviceRef;
  }

  public ServiceRef login(String username, String password) throws ServerException {

    ClientServiceImpl clientService = null;
    // Scans every stored session by user name, so a second login with the same name is rejected
    // while the first session exists.
    if (clientServices.values().stream().noneMatch(s -> username.equals(((ClientServiceImpl) s).getUsername()))) {
      clientService = (ClientServiceImpl) getApplicationContext().getBean("ClientService");
      clientService.setUsername(username);
      clientService.setPassword(password);
      // The key is the new bean's hashCode boxed as Integer; getClientService and logout find this
      // session only when a ServiceRef's id equals this key.
      clientServices.put(new Integer(clientService.hashCode()), clientService);
      StringBuffer strBuf = new StringBuffer("User ");
      strBuf.append(username).append(" successfully logged in.");
      log.debug(strBuf.toString());
    }
    else {
      StringBuffer strBuf = new StringBuffer("User ");
      strBuf.append(username).append(" failed log in attempt. User is already logged in.");
      log.warn(strBuf.toString());
      throw new ServerException("Invalid login. User already logged in.");
    }

    // clientService is non-null here because the else branch always throws.
    return (clientService.getServiceRef());
  }

  public void logout(ServiceRef clientSession) throws ServerException {

    // remove both looks up and drops the session, so a second logout with the same ref finds
    // nothing and throws.
    ClientServiceImpl clientServiceImpl = (ClientServiceImpl)
      clientServices.remove(clientSession.getId());

    if (clientServiceImpl == null)  {
      throw new ServerException("Invalid logout. User not logged in.");
    }
    else {
      StringBuffer strBuf = new StringBuffer("User ");
      strBuf.append(clientServiceImpl.getUsername()).append(" successfully logged out.");
      log.debug(strBuf.toString());
    }

   }

   public Response executeCommand(Command command)
     throws ServerException
   {
     Response response = null;
     ExecutionContext context = new ExecutionContext();
     context.setId(getNextExecutionId());
     context.setCommand(command);

     log.info("ClientService = " + command.getClientService());
     log.info("Operation = "+command.getOperation());
     log.info("TargetService = " + command.getTargetService());

     ClientServiceImpl clientService = null;
     String username = null;
   // A command without a session is accepted only for a case-insensitive login, whose user name is
   // the first parameter, e.g. parameters [alice, secret] give alice.
   if (command.getClientService() != null) {
       clientService = getClientService(command.getClientService());
       if (clientService == null)
         throw new InvalidSessionException(
                "Invalid login. Unknown user");
       username = clientService.getUsername();
     }
    // If the command is a login
   else if (command.getOperation().equalsIgnoreCase("login")) {
     // Get the username from the parameters list
     ArrayList params = command.getParameters();
     // The username is always the first parameter
     username = (String) params.get(0);
   }

   else {
     throw new ServerException("Invalid login. Invalid session identifier");
   }
   // The target bean is fetched by the ref's target service name for every command, including a
   // login.
   Service targetService = getService(command.getTargetService());
   context.setTargetService(targetService);

     StringBuffer msg = new StringBuffer();
     msg.append("User:").append(username).append("/");
     msg.append("Service:").append(targetService.getServiceRef().getTargetService())
       .append('/');
     msg.append("Operation:").append(command.getOperation())
       .append("TransId:").append(context.getId());

     // Names the worker thread for tracing, e.g. user alice, service Inventory, operation login,
     // id 7 give "User:alice/Service:Inventory/Operation:loginTransId:7".
     Thread.currentThread().setName(msg.toString());
     response = executeOperation(context);
     return response;
   }

private Response executeOperation(ExecutionContext context)
{
  String operation = context.getCommand().getOperation();

  Class[] params = null;
  Object[] args = null;
  ArrayList parameters = context.getCommand().getParameters();

  // Types come from each argument's runtime class, so getMethod needs an exact signature: an
  // Integer argument will not match a method declared with int or Number. With null parameters
  // both arrays stay null, which getMethod and invoke treat as no arguments.
  if (parameters != null) {
    params = new Class[parameters.size()];
    args = new Object[parameters.size()];
    for (int i = 0; i < parameters.size(); i++) {
      Object argument = parameters.get(i);
      params[i] = argument.getClass();
      args[i] = argument;
    }
  }
  Response response = new Response();
  Class c = context.getTargetService().getClass();
  Method m = null;

  try {
    m = c.getMethod(operation, params);
    // A public method that exists but is not on a service interface is reported the same way as an
    // unknown name.
    if (!isServiceOperation(c, m)) {
      throw new NoSuchMethodException(operation);
    }
  }
  catch(Exception e) {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append(c.getName()).append(".").append(operation);
    strBuf.append(" does not exist");
    throw new InvalidOperationException(strBuf.toString(), e);
  }

  try {
    // An exception thrown by the operation itself arrives wrapped by invoke; it is logged and
    // rewrapped with the same message.
    Object returnVal = m.invoke(context.getTargetService(), args);
    response.setReturnValue(returnVal);
    response.setCommand(context.getCommand());
    return (response);
}

  catch (Exception ex) {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append(c.getName()).append(".").append(operation);
    strBuf.append(" encounter an invocation exception");
    log.warn(strBuf.toString());
    throw new InvalidOperationException(strBuf.toString(), ex);
  }

  }

  /**
   * A client reaches only the operations of the service interfaces the class implements.
   */
  private static boolean isServiceOperation(Class c, Method m) {
    // getInterfaces lists only interfaces declared directly on c, not those of its superclasses,
    // while getMethod on each interface also searches its superinterfaces.
    for (Class api : c.getInterfaces()) {
      if (Service.class.isAssignableFrom(api) || api == LocalSmartLinkServer.class) {
        try {
          api.getMethod(m.getName(), m.getParameterTypes());
          return true;
        }
        catch (NoSuchMethodException e) {
          // not an operation of this interface
        }
      }
    }
    return false;
  }
   public Service getService(ServiceRef service) {
     // The ref's target service name is used directly as the bean name.
     Service svc = (Service) getApplicationContext().getBean(service.getTargetService());
     return svc;
   }

   public static void main(String args[]) {

     // Builds the context from an XML file resolved against the working directory, then runs one
     // login and prints any ServerException.
     FileSystemXmlApplicationContext ctx =
       new FileSystemXmlApplicationContext("bin/server_beans.xml");

     SmartLinkServerImpl server = (SmartLinkServerImpl) ctx.getBean("localServer");

     try {
       String password = "myPassword";

       server.login("foo", password);

       log.debug("Done");
     }
     catch (ServerException e) {
       e.printStackTrace();
     }

   }
}
