package net.rendara.ims.common;

import java.io.Serializable;
import java.util.ArrayList;

import net.rendara.ims.common.services.ServiceRef;

/**
 * A request sent to a server: the calling service, the service that should handle it, an operation
 * name and its arguments. It is Serializable so it can travel over RMI, which means every element
 * of parameters must be serializable too.
 */
public class Command implements Serializable {

	private ServiceRef clientService; 
	private ServiceRef targetService; 
	private String operation; 
	private ArrayList parameters;
	/**
	 * @return the clientService
	 */
	public ServiceRef getClientService() {
		return clientService;
	}
	/**
	 * @param clientService the clientService to set
	 */
	public void setClientService(ServiceRef clientService) {
		this.clientService = clientService;
	}
	/**
	 * @return the targetService
	 */
	public ServiceRef getTargetService() {
		return targetService;
	}
	/**
	 * @param targetService the targetService to set
	 */
	public void setTargetService(ServiceRef targetService) {
		this.targetService = targetService;
	}
	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}
	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}
	/**
	 * @return the parameters
	 */
	public ArrayList getParameters() {
		return parameters;
	}
	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(ArrayList parameters) {
		this.parameters = parameters;
	} 
	
	

}
