package net.rendara.ims.client.iws.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rendara.ims.client.proxies.ClientServiceProxy;
import net.rendara.ims.client.proxies.EventServiceProxy;
import net.rendara.ims.common.ImsRegistry;
import net.rendara.ims.common.events.PatchMute;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.server.impls.SmartLinkServerImpl;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ImsServerTest {

	private ServerSocket app;
	private final List<Socket> appClients = new CopyOnWriteArrayList<Socket>();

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

	/** Plays the IWS application the clients' IwsEventService connect to: hands each line on to the other clients. */
	private void startApp() throws Exception {
		app = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("appHost", "127.0.0.1");
		System.setProperty("appPort", String.valueOf(app.getLocalPort()));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket client = app.accept();
					appClients.add(client);
					Thread reader = new Thread(() -> {
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
							for (String line; (line = in.readLine()) != null;) {
								for (Socket other : appClients) {
									if (other != client) {
										OutputStream out = other.getOutputStream();
										out.write((line + "\r\n").getBytes());
										out.flush();
									}
								}
							}
						} catch (Exception closed) {
						}
					});
					reader.setDaemon(true);
					reader.start();
				}
			} catch (Exception closed) {
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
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
		while (appClients.size() < 2) {
			Thread.sleep(100);
		}

		PatchMute mute = new PatchMute(second);
		mute.setPatchURI("PATCH/Metro:Dispatch1/Fire:radio");
		mute.setMute(true);
		secondEvents.putEvent(mute);

		PatchMute received = (PatchMute) first.getEventServiceProxy().getEvents().get(0);
		assertEquals("PATCH/Metro:Dispatch1/Fire:radio", received.getPatchURIString());
		assertEquals("Fire:radio", received.getPatchAlias());
		assertTrue(received.isMuted());
	}
}
