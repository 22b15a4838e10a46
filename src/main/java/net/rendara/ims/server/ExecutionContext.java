package net.rendara.ims.server;

import net.rendara.ims.common.Command;
import net.rendara.ims.common.services.ClientService;
import net.rendara.ims.common.services.Service;

public class ExecutionContext {

	/*
	 * Execution Context
	 * Maintains
	 * 			Command being executed
	 * 			Client service to which
	 * 			Command were dispatched
	 * 			Target Service to which
	 * 			Command is directed
	 * 			Execution id
	 */
	private Command command;
	private ClientService clientService;
	private Service targetService;
	/**
	 * Stays 0 until setId is called.
	 */
	private long id;

	public void setCommand(Command command) {
		this.command = command;
	}
	public Command getCommand() {
		return command;
	}
	public void setClientService(ClientService clientService) {
		this.clientService = clientService;
	}
	public ClientService getClientService() {
		return clientService;
	}
	public void setTargetService(Service targetService) {
		this.targetService = targetService;
	}
	public Service getTargetService() {
		return targetService;
	}
    public long getId() {
		return id;
	}
	public void setId(long execId) {
		this.id = execId;
	}

	/**
	 * Returns a new, empty context that copies nothing from this instance, so every field must be
	 * set on the result.
	 */
	public ExecutionContext createContext(){

		ExecutionContext context = new ExecutionContext();
		return context;
	}
}
