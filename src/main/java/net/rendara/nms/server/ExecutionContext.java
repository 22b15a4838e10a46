/*
 * Carries one command execution's state from SmartLinkServerImpl.executeCommand into
 * executeOperation: the command, the caller's session, the target service and a numeric execution
 * id. Holds no logic of its own; fields stay null, or 0 for the id, until their setters run.
 */
package net.rendara.nms.server;

import net.rendara.nms.common.Command;
import net.rendara.nms.common.services.ClientSession;
import net.rendara.nms.common.services.Service;

/**
 * ExecutionContext.java
 *
 * This class contains metadata for an operation execution.
 */
public class ExecutionContext {

    private Command command;
    private ClientSession clientSession;
    private Service service;
    private long id;

    public void setCommand(Command command) {
        this.command = command;
    }

    /**
     * Get the command.
     * @return Returns the command.
     */
    public Command getCommand() {
        return command;
    }

    /**
     * @param session The session to set.
     */
    public void setClientSession(ClientSession session) {
        this.clientSession = session;
    }

    public ClientSession getClientSession() {
        return clientSession;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public long getId() {
        return id;
    }

    public void setId(long execId) {
        this.id = execId;
    }

    /**
     * Returns a new, empty context; nothing is copied from this instance, so its id is 0 and every
     * other field is null.
     */
    public ExecutionContext createContext() {
        ExecutionContext context = new ExecutionContext();
        return context;

    }
}
