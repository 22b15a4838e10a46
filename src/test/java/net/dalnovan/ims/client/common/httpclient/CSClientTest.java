/*
 * Logs CSClient in and out of a ConnServerStub that reads its users from stubs/connserver.xml, and
 * checks the login info returned, the configuration it sets and the HTTP status of session checks.
 * The server is started once on a free loopback port and shared by both tests.
 */
package net.dalnovan.ims.client.common.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import net.dalnovan.ims.client.common.httpclient.model.CSLoginInfo;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.stubs.connserver.ConnServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CSClientTest {
	private static ConnServerStub server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ConnServerStub(new File("stubs/connserver.xml"));
		port = server.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void dispatchUserGetsAppServerAndTimThenLogsOut() {
		CSClient client = new CSClient();
		assertEquals(200, client.login("127.0.0.1", port, "dispatcher", "dispatch-pw").getResponseCode());
		assertTrue(client.isLogin());
		CSLoginInfo info = client.retrieveInfo();
		// The application server address and credentials handed to this user, as the server's data
		// file gives them.
		assertEquals("127.0.0.1:9900 bob/bob-pw", info.getIp() + ":" + info.getPort() + " " + info.getLoginName() + "/" + info.getPass());
		assertEquals("tim=localhost:9950", info.getConfigs().get(0).getKey() + "=" + info.getConfigs().get(0).getValue());
		// Logging in is expected to store a METYPE value containing "Dispatch" in the shared
		// SysConfigurator.
		assertTrue(SysConfigurator.getInstance().getConfig("METYPE").toString().contains("Dispatch"));
		assertEquals(200, client.validateSession());
		assertTrue(client.logout());
		// After logout the same session must be refused with 401.
		assertEquals(401, client.validateSession());
	}

	@Test
	public void wrongPasswordAndUnknownUsersResetAreRefused() {
		CSClient client = new CSClient();
		HttpResponse response = client.login("127.0.0.1", port, "dispatcher", "dispatch");
		assertEquals(401, response.getResponseCode());
		assertEquals("Invalid user name or password", response.getJson().getString("message"));
		assertFalse(client.isLogin());
		// Without a successful login, retrieveInfo gives null rather than throwing.
		assertNull(client.retrieveInfo());
		assertEquals("Unknown user: nobody", client.sendPasswordReset("127.0.0.1:" + port, "nobody").getString("message"));
	}
}
