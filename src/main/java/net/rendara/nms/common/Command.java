/*
 * Serializable carrier of one call: the session making it, the service to run it on, the operation
 * name and its parameter list. It holds no logic, and getParameters returns the stored list
 * itself, so a caller that changes that list changes the command's parameters.
 */
package net.rendara.nms.common;

import java.io.Serializable;
import java.util.ArrayList;

import net.rendara.nms.common.services.ServiceRef;

/**
 * Command.java
 *
 * An operation to execute on a service for a client session, with its parameters.
 */
public class Command implements Serializable {

    private ServiceRef session;
    private ServiceRef service;
    private String operation;
    /**
     * Raw list: serializing the command needs every parameter in it to be serializable as well.
     */
    private ArrayList parameters;

    public ServiceRef getSession() {
        return session;
    }

    public void setSession(ServiceRef session) {
        this.session = session;
    }

    public ServiceRef getService() {
        return service;
    }

    public void setService(ServiceRef service) {
        this.service = service;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public ArrayList getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList parameters) {
        this.parameters = parameters;
    }
}
