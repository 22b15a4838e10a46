/*
 * Builds the server in a Spring context in code, logs a user in and sends commands addressed to
 * that session. One test checks that a command reaches the named service method and returns its
 * answer with the command. The other checks that a command sent after logout fails with
 * InvalidSessionException.
 */
package net.rendara.ims.server.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;

import net.rendara.ims.common.Command;
import net.rendara.ims.common.Response;
import net.rendara.ims.common.services.ServiceRef;
import net.rendara.ims.server.exceptions.InvalidSessionException;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.context.support.StaticApplicationContext;

public class SmartLinkServerImplTest {

	/**
	 * EventService is a singleton; ClientService is a prototype, so every lookup of it yields a
	 * new instance wired to that one EventService.
	 */
	private SmartLinkServerImpl startServer() {
		StaticApplicationContext ctx = new StaticApplicationContext();
		ctx.registerSingleton("EventService", EventServiceImpl.class,
				new MutablePropertyValues().add("serviceName", "EventService"));
		ctx.registerPrototype("ClientService", ClientServiceImpl.class,
				new MutablePropertyValues().add("serviceName", "ClientService")
						.add("eventService", new RuntimeBeanReference("EventService")));
		// The server starts with an empty clientServices map.
		ctx.registerSingleton("localServer", SmartLinkServerImpl.class,
				new MutablePropertyValues().add("clientServices", new HashMap()));
		// refresh creates the singletons; getBean on a StaticApplicationContext that has not been
		// refreshed throws IllegalStateException.
		ctx.refresh();
		return (SmartLinkServerImpl) ctx.getBean("localServer");
	}

	/**
	 * The session's ServiceRef is both sender and target; the operation names the method to call,
	 * with no parameters.
	 */
	private Command command(ServiceRef session, String operation) {
		Command command = new Command();
		command.setClientService(session);
		command.setTargetService(session);
		command.setOperation(operation);
		command.setParameters(new ArrayList());
		return command;
	}

	@Test
	public void commandOfLoggedInClientReachesServiceMethodAndAnswers() throws Exception {
		SmartLinkServerImpl server = startServer();
		ServiceRef session = server.login("dispatcher", "secret");

		Response response = server.executeCommand(command(session, "getEventService"));

		// The answer is a ServiceRef whose target is "EventService", the serviceName set in
		// startServer.
		assertEquals("EventService", ((ServiceRef) response.getReturnValue()).getTargetService());
		assertEquals("getEventService", response.getCommand().getOperation());
	}

	@Test
	public void commandAfterLogoutIsRefused() throws Exception {
		SmartLinkServerImpl server = startServer();
		ServiceRef session = server.login("dispatcher", "secret");
		server.logout(session);
		// The session stays the same object after logout, so only the server's login state differs
		// from the first test.
		try {
			server.executeCommand(command(session, "getEventService"));
			fail("command of a logged out client was executed");
		} catch (InvalidSessionException e) {
			assertEquals("Invalid login. Unknown user", e.getMessage());
		}
	}
}
