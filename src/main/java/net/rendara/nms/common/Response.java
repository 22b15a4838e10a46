/*
 * Pairs a result object with the Command it belongs to and is Serializable; serialization succeeds
 * only if both held objects are serializable, since returnValue is typed Object.
 */
package net.rendara.nms.common;

import java.io.Serializable;

public class Response implements Serializable {
    private Object returnValue;
    private Command command;

    public Response() {
    }

    public Response(Object returnValue, Command command) {
        this.returnValue=returnValue;
        this.command=command;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object value) {
        this.returnValue=value;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command value) {
        this.command=value;
    }
}
