package net.rendara.ims.client.iws.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rendara.ims.client.proxies.ClientServiceProxy;
import net.rendara.ims.client.proxies.EventServiceProxy;
import net.rendara.ims.common.ImsRegistry;
import net.rendara.ims.common.events.PatchMute;
import net.rendara.ims.common.events.Welcome;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.server.impls.SmartLinkServerImpl;
import net.rendara.stubs.appserver.ImsGuiStub;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ImsServerTest {

	private static final List<String> WORKSTATIONS = Arrays.asList("IWS/FairfaxPD/dispatch", "IWS/ArlingtonFD/dispatch");
	private final ImsGuiStub app = new ImsGuiStub(WORKSTATIONS);

	/**
	 * Starts the IMS SmartLink server as README says, in its own JVM, and waits for it in its registry. It stops
	 * with this JVM: the clients' event threads wait on it till then.
	 */
	private void startServer(int port) throws Exception {
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.manager=allow", "-Djava.security.policy=bin/server.policy",
				"-Djava.rmi.server.hostname=127.0.0.1", "-Dims.registry.port=" + port,
				"-cp", System.getProperty("java.class.path"), SmartLinkServerImpl.class.getName())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100; i++) {
			try {
				LocateRegistry.getRegistry("127.0.0.1", port).lookup("SmartLinkServer");
				return;
			} catch (Exception notYet) {
				assertTrue("server exited", server.isAlive());
				Thread.sleep(200);
			}
		}
		fail("server not in its registry");
	}

	/** Starts the IMSGUI stand-in the clients' IwsEventService connect to. */
	private void startApp() throws Exception {
		ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("appHost", "127.0.0.1");
		System.setProperty("appPort", String.valueOf(socket.getLocalPort()));
		Thread thread = new Thread(() -> {
			try {
				app.serve(socket);
			} catch (Exception closed) {
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@Test(timeout = 60000)
	public void secondLoginOfUserIsRefusedAndPatchEventOfOneClientReachesTheOther() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		startServer(port);
		System.setProperty("ims.registry.port", String.valueOf(port));
		startApp();

		ImsServer first = ImsServer.getInstance();
		try {
			// the server's main has logged foo in
			first.login("foo", "myPassword");
			fail("second login of foo accepted");
		} catch (ServerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid login. User already logged in."));
		}
		first.login("first", "secret");
		ImsRegistry registry = (ImsRegistry) new ClassPathXmlApplicationContext("server_beans.xml").getBean("ImsRegistry");
		ClientServiceProxy second = (ClientServiceProxy) registry.getSmartLinkServer().login("second", "secret");
		EventServiceProxy secondEvents = (EventServiceProxy) second.getEventService();
		while (app.getClientCount() < 2) {
			Thread.sleep(100);
		}

		PatchMute mute = new PatchMute(second);
		mute.setPatchURI("PATCH/Metro:Dispatch1/Fire:radio");
		mute.setMute(true);
		secondEvents.putEvent(mute);

		// in this one JVM each IwsEventService puts its HelloIms and queues what it reads for the ImsServer's client
		List<Object> events = new ArrayList<Object>();
		while (events.stream().noneMatch(e -> e instanceof PatchMute)) {
			events.addAll(first.getEventServiceProxy().getEvents());
		}
		assertTrue(events.stream().anyMatch(e -> e instanceof Welcome
				&& WORKSTATIONS.contains(((Welcome) e).getIwsURIAsString())));
		PatchMute received = (PatchMute) events.stream().filter(e -> e instanceof PatchMute).findFirst().get();
		assertEquals("PATCH/Metro:Dispatch1/Fire:radio", received.getPatchURIString());
		assertEquals("Fire:radio", received.getPatchAlias());
		assertTrue(received.isMuted());
	}
}
