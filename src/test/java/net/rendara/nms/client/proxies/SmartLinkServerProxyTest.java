/*
 * Starts the NMS SmartLink server in this JVM on a free registry port and runs the proxy's own
 * main. It then logs admin in through the serverProxy bean from client_beans.xml and checks that
 * the session reaches its UserManager. A second login and a second logout must raise
 * InvalidSessionException. A command through a logged-out session must raise
 * InvalidOperationException, caused by the unknown-user error.
 */
package net.rendara.nms.client.proxies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;

import net.rendara.nms.common.services.ClientSession;
import net.rendara.nms.server.exceptions.InvalidOperationException;
import net.rendara.nms.server.exceptions.InvalidSessionException;
import net.rendara.nms.server.impls.SmartLinkServerImpl;

import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SmartLinkServerProxyTest {

	@Test
	public void proxyLogsUsersInGetsManagersAndRefusesSecondLoginAndLogout() throws Exception {
		// Binding port 0 and releasing it picks a free port for the registry.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("nms.registry.port", String.valueOf(free.getLocalPort()));
		}
		// The RMI stubs the server exports name 127.0.0.1.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		SmartLinkServerImpl.main(new String[0]);
		// logs admin and provisioner in, gets each manager and logs both out
		SmartLinkServerProxy.main(new String[0]);

		SmartLinkServerProxy server = (SmartLinkServerProxy) new FileSystemXmlApplicationContext(
				"JavaSource/client_beans.xml").getBean("serverProxy");
		ClientSession session = server.login("admin", "PASSWORD_PLACEHOLDER");
		assertEquals("UserManager", session.getUserManager().getServiceRef().getServiceName());
		try {
			server.login("admin", "PASSWORD_PLACEHOLDER");
			fail("second login of admin accepted");
		} catch (InvalidSessionException e) {
			assertEquals("Invalid login. User already logged in.", e.getMessage());
		}
		server.logout(session);
		try {
			session.getUserManager();
			fail("command of a logged out session answered");
		} catch (InvalidOperationException e) {
			// The server's refusal arrives as the cause of the exception.
			assertEquals("Invalid login. Unknown user", e.getCause().getMessage());
		}
		try {
			server.logout(session);
			fail("logout of a logged out session accepted");
		} catch (InvalidSessionException e) {
			assertEquals("Invalid logout. User not logged in.", e.getMessage());
		}
	}
}
