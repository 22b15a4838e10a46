package net.rendara.ims.common;

import java.io.Serializable;

/**
 * Pairs the result of executeCommand with the command that produced it. Over RMI, returnValue must
 * be serializable.
 */
public class Response implements Serializable {
	private Object returnValue;
	private Command command;
	
	/**
	 * Leaves both fields null.
	 */
	public Response() {

	}
	
	public Response (Object returnValue, Command command){
		this.returnValue = returnValue;
		this.command = command;
	}
	/**
	 * @return the returnValue
	 */
	public Object getReturnValue() {
		return returnValue;
	}
	/**
	 * @param returnValue the returnValue to set
	 */
	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}
	/**
	 * @return the command
	 */
	public Command getCommand() {
		return command;
	}
	/**
	 * @param command the command to set
	 */
	public void setCommand(Command command) {
		this.command = command;
	}
	
	
}
