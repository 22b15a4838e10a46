package net.rendara.nms.common.services;

import net.rendara.nms.common.Command;
import net.rendara.nms.common.Response;
import net.rendara.nms.server.exceptions.InvalidSessionException;

/**
 * SmartLinkServer.java
 *
 * This is the Server interface. The Server is a helper class to access services from a remote client.
 */
public interface SmartLinkServer {
    /**
     * Logs a user into the service.
     * @param username The login name of the user
     * @param password The password of the user
     * @return A ClientSession object that stores session information
     */
    public ClientSession login(String username, String password) throws InvalidSessionException;

    /**
     * Logs a user out of the service.
     * @param clientSession A client session object
     */
    public void logout(ClientSession clientSession) throws InvalidSessionException;

    /**
     * Executes a command on the service it names.
     * @param command The command to execute
     */
    public Response executeCommand(Command command);

}
