/*
 * Logs users in and out, keeps a map of live client sessions, and dispatches client commands to
 * service beans by reflection. login builds a session bean from the Spring context and stores it
 * under its hash code. executeCommand resolves the caller's session, or lets an unauthenticated
 * "login" command through, then fetches the target service bean by name. executeOperation then
 * picks a public method by operation name and argument classes; that method must also appear on a
 * service interface. setApplicationContext and setClientSessions must run before login or
 * executeCommand, since ctx and clientSessions are used without null checks.
 */
package net.rendara.nms.server.impls;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import net.rendara.nms.common.Command;
import net.rendara.nms.common.ObjectRef;
import net.rendara.nms.common.Response;
import net.rendara.nms.common.domain.UserProfile;
import net.rendara.nms.common.domain.UserProfileImpl;
import net.rendara.nms.common.services.ClientSession;
import net.rendara.nms.common.services.Service;
import net.rendara.nms.common.services.ServiceRef;
import net.rendara.nms.common.services.SmartLinkServer;
import net.rendara.nms.server.ExecutionContext;
import net.rendara.nms.server.exceptions.InvalidOperationException;
import net.rendara.nms.server.exceptions.InvalidSessionException;
import net.rendara.nms.server.exceptions.NoSuchServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SmartLinkServerImpl
    extends ServiceImpl
    implements SmartLinkServer, ApplicationContextAware {
    /**
     * Shared by every instance of the class and advanced only under the class lock in
     * getNextExecutionId.
     */
    private static long executionId = 0;
    private static Log log =
        LogFactory.getLog(SmartLinkServerImpl.class);

    // Object Reference to service look up map.
    private Map clientSessions;

    private Map executions;
    private ServiceRef serviceRef;

    // Spring Support
    private ApplicationContext ctx;

    public void setApplicationContext(ApplicationContext ctx)
            throws BeansException {
        this.ctx = ctx;
    }

    /**
     * Singleton style unique number generator for method execution id's
     */
    public static synchronized long getNextExecutionId() {
        // Pre-increment, so the first id handed out is 1; the static synchronized method keeps
        // concurrent commands from getting the same id.
        return ++executionId;
    }

    public Service getParentService(ObjectRef objectRef) {
        // Always null, so callers must handle a missing parent.
        return null;
    }

    public Service getChildService(ObjectRef objectRef) {
        Service service = null;
        // Only client sessions are child services, matched by the fully qualified ClientSession
        // class name; any other tag throws, while an unknown id with the right tag returns null.
        if (objectRef.getTag().equals(ClientSession.class.getName())) {
            service = (Service) clientSessions.get(objectRef.getId());
        } else {
            throw new NoSuchServiceException("Unable to find service: " + objectRef.getTag());
        }
        return service;
    }

    public ClientSessionImpl getClientSession(ObjectRef session) {
        // Returns null for an unknown id; executeCommand turns that null into an
        // InvalidSessionException.
        return (ClientSessionImpl) clientSessions.get(session.getId());
    }


    /**
     * @param clientSessions The clientSessions to set.
     */
    public void setClientSessions(Map clientSessions) {
        this.clientSessions = clientSessions;
    }

    /**
     * @param executions The executions to set.
     */
    public void setExecutions(Map executions) {
        this.executions = executions;
    }

    public Map getExecutions() {
        return executions;
    }

    public void setServiceRef(ServiceRef serviceRef) {
        this.serviceRef = serviceRef;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SmartLinkServer#login(java.lang.String, java.lang.String)
     */
    public ClientSession login(String username,
                             String password) throws InvalidSessionException {
        ClientSessionImpl clientSession =
            (ClientSessionImpl) ctx.getBean("ClientSession");

        // Scans every stored session, and any session with an equal username blocks the login; the
        // password is stored but not compared with anything.
        if (clientSessions.values().stream().noneMatch(s -> username.equals(((ClientSessionImpl) s).getUserProfile().getUsername()))) {
            UserProfile userProfile = new UserProfileImpl();
            userProfile.setUsername(username);
            userProfile.setPassword(password);
            clientSession.setUserProfile(userProfile);

            // Boxed hash code as key; getClientSession and logout find this session only when the
            // reference id equals this Integer.
            clientSessions.put(new Integer(clientSession.hashCode()),
                               clientSession);

            StringBuffer strBuf =
                new StringBuffer("User ");
            strBuf.append(username).append(" successfully logged in.");
            log.debug(strBuf.toString());
        } else {
            StringBuffer strBuf =
                new StringBuffer("User ");
            strBuf.append(username).append(" failed log in attempt. ");
            strBuf.append("User is already logged in.");
            log.warn(strBuf.toString());
            // The bean fetched above is discarded here and never enters the session map.
            throw new InvalidSessionException("Invalid login. User already logged in.");
        }
        return clientSession;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.SmartLinkServer#logout(net.rendara.nms.common.services.ClientSession)
     */
    public void logout(ClientSession clientSession)
        throws InvalidSessionException {
        ServiceRef ref = clientSession.getServiceRef();
        // Removing and checking in one step means a second logout of the same session finds
        // nothing and throws.
        ClientSessionImpl clientSessionImpl =
            (ClientSessionImpl) clientSessions.remove(ref.getId());
        if (clientSessionImpl == null) {
            throw new InvalidSessionException("Invalid logout. User not logged in.");
        }

        StringBuffer strBuf =
            new StringBuffer("User ");
        strBuf.append(clientSessionImpl.getUserProfile().getUsername());
        strBuf.append(" successfully logged out.");
        log.debug(strBuf.toString());
    }

    public Response executeCommand(Command command) {
        Response response = null;
        try {
            ExecutionContext context = new ExecutionContext();
            context.setId(getNextExecutionId());
            context.setCommand(command);

            ClientSessionImpl clientSession = null;
            String username = null;
            // Three cases: a known session supplies the username, a sessionless "login" in any
            // letter case takes it from the first parameter, anything else is rejected. For
            // example, a null session with operation "LOGIN" and parameters ["alice","pw"] gives
            // username "alice" and a null clientSession.
            if (command.getSession() != null) {
                clientSession =
                    this.getClientSession(command.getSession());
                if (clientSession == null) {
                    throw new InvalidSessionException("Invalid login. Unknown user");
                }
                UserProfile userProfile = clientSession.getUserProfile();
                username = userProfile.getUsername();
            } else if (command.getOperation().equalsIgnoreCase("login")) {
                ArrayList params = command.getParameters();
                // An empty parameter list throws here; the catch below wraps it like any other
                // failure.
                username = (String) params.get(0);
            } else {
                throw new InvalidSessionException("Invalid login. Invalid session identifier");
            }
            context.setClientSession(clientSession);

            // The command's service name is used directly as a Spring bean name.
            Service service = this.getService(command.getService());
            context.setService(service);


            StringBuffer msg = new StringBuffer();
            msg.append("User:").append(username).append("/ ");
            msg.append("Service:");
            msg.append(service.getServiceRef().getServiceName()).append('/');
            msg.append(" Operation:").append(command.getOperation());
            msg.append(" TransId:").append(context.getId());
            // The thread name is not restored afterwards, so a pooled thread keeps it, e.g.
            // "User:alice/ Service:x/ Operation:login TransId:7", until the next command renames
            // it.
            Thread.currentThread().setName(msg.toString());

            // Everything thrown above, including InvalidSessionException and
            // InvalidOperationException from executeOperation, is wrapped once more by this catch.
            response = this.executeOperation(context);
        } catch (Exception e) {
            // Any failure reaches the caller, as a null response reads like a void answer.
            throw new InvalidOperationException("Command " + command.getOperation() + " failed", e);
        }
        return response;
    }

    private Response executeOperation(ExecutionContext context) {
        String operation = context.getCommand().getOperation();
        Class[] params = null;
        Object[] args = null;

        ArrayList parameters = context.getCommand().getParameters();
        if (parameters != null) {
            // Parameter types are the arguments' runtime classes, so getMethod needs an exact
            // match: an Integer argument does not find a method declared with int, and an
            // ArrayList argument does not find one declared with List. A null argument fails at
            // getClass.
            params = new Class[parameters.size()];
            args = new Object[parameters.size()];
            for (int i = 0; i < parameters.size(); i++) {
                Object argument = parameters.get(i);
                params[i] = argument.getClass();
                args[i] = argument;
            }
        }

        Response response = new Response();
        Class c = context.getService().getClass();
        Method m = null;
        try {
            // With no parameters, params stays null, which getMethod treats as an empty list; only
            // public methods, inherited ones included, are found.
            m = c.getMethod(operation, params);
            // A public method of the class that no service interface declares is reported as
            // nonexistent, so it cannot be called remotely.
            if (!isServiceOperation(c, m)) {
                throw new NoSuchMethodException(operation);
            }
        } catch (Exception e) {
            StringBuffer strBuf =
                new StringBuffer();
            strBuf.append(c.getName()).append('.').append(operation);
            strBuf.append(" does not exist");
            throw new InvalidOperationException(strBuf.toString(), e);
        }

        try {
            // Exceptions thrown by the service method arrive wrapped in InvocationTargetException
            // and end up as the cause of the InvalidOperationException.
            Object returnVal = m.invoke(context.getService(), args);
            response.setReturnValue(returnVal);
            response.setCommand(context.getCommand());
        } catch (Exception ex) {
            StringBuffer strBuf =
                new StringBuffer();
            strBuf.append(c.getName()).append('.').append(operation);
            strBuf.append(" encounter an invocation exception");
            log.warn(strBuf.toString());
            throw new InvalidOperationException(strBuf.toString(), ex);
        }
        return response;
    }

    /**
     * A client reaches only the operations of the service interfaces the class implements.
     */
    private static boolean isServiceOperation(Class c, Method m) {
        // Only interfaces declared directly on c are checked, not those a superclass implements.
        // For this class, login passes through SmartLinkServer, while setApplicationContext,
        // declared only by Spring's ApplicationContextAware, is refused.
        for (Class api : c.getInterfaces()) {
            if (Service.class.isAssignableFrom(api) || api == SmartLinkServer.class) {
                try {
                    api.getMethod(m.getName(), m.getParameterTypes());
                    return true;
                } catch (NoSuchMethodException e) {
                    // not an operation of this interface
                }
            }
        }
        return false;
    }


    public Service getService(ServiceRef service) {
        // Spring throws when no bean has that name; executeCommand wraps that failure.
        Service svc =
            (Service) ctx.getBean(service.getServiceName());
        return svc;
    }

    public static void main(String[] args) {
        // The configuration path is resolved against the process's working directory; building the
        // context creates and wires its beans.
        FileSystemXmlApplicationContext ctx =
            new FileSystemXmlApplicationContext("src/net/rendara/nms/server/config/Server.xml");
        SmartLinkServerImpl server =
            (SmartLinkServerImpl) ctx.getBean("server");
    }
}
