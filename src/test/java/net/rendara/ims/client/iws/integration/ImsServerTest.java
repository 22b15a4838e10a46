package net.rendara.ims.client.iws.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;

import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.server.impls.SmartLinkServerImpl;

import org.junit.After;
import org.junit.Test;

public class ImsServerTest {

	private Process server;

	/** Starts the IMS SmartLink server as README says, in its own JVM, and waits for it in its registry. */
	static Process startServer(int port) throws Exception {
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.manager=allow", "-Djava.security.policy=bin/server.policy",
				"-Djava.rmi.server.hostname=127.0.0.1", "-Dims.registry.port=" + port,
				"-cp", System.getProperty("java.class.path"), SmartLinkServerImpl.class.getName())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
		for (int i = 0; i < 100; i++) {
			try {
				LocateRegistry.getRegistry("127.0.0.1", port).lookup("SmartLinkServer");
				return server;
			} catch (Exception notYet) {
				assertTrue("server exited", server.isAlive());
				Thread.sleep(200);
			}
		}
		server.destroy();
		throw new AssertionError("server not in its registry");
	}

	static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return free.getLocalPort();
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	public void clientLogsInThroughRegistryAndSecondLoginOfUserIsRefused() throws Exception {
		int port = freePort();
		server = startServer(port);
		System.setProperty("ims.registry.port", String.valueOf(port));

		ImsServer ims = ImsServer.getInstance();
		try {
			// the server's main has logged foo in
			ims.login("foo", "myPassword");
			fail("second login of foo accepted");
		} catch (ServerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid login. User already logged in."));
		}
		ims.login("dispatcher", "secret");
		assertNotNull(ims.getEventServiceProxy());
		assertEquals("EventService", ims.getEventServiceProxy().getTargetService());
		ims.logout();
	}
}
