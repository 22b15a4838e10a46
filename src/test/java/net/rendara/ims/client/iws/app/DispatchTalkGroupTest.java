/*
 * Starts a TIM stub, an application server stub and a connection server stub on loopback, and
 * signs a CSClient in as the dispatcher. It puts that client and the application server address
 * into SysConfigurator, then starts IwsApp and waits up to 10 s for a local workstation. Next it
 * creates a talk group with one member on the TIM. It then waits up to 40 s for the endpoint list
 * manager to list that group.
 */
package net.rendara.ims.client.iws.app;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.ims.client.common.httpclient.CSClient;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.stubs.appserver.AppServerStub;
import net.rendara.stubs.connserver.ConnServerStub;
import net.rendara.stubs.tim.TimStub;

import org.junit.Test;

/** A Dispatch user signed in through the connection server: its IwsApp polls the TIM for talk-group changes. */
public class DispatchTalkGroupTest {

	@Test
	public void talkGroupCreatedAfterSignInAppearsWithinOnePoll() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		int timPort = new TimStub().start(loopback);
		ServerSocket appSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AppServerStub appServer = new AppServerStub(new File("stubs/appserver.xml"));
		new Thread(() -> {
			try {
				appServer.serve(appSocket);
			} catch (Exception e) {
			}
		}).start();
		Path users = Files.createTempFile("connserver", ".xml");
		// Copies the connection server's user file with its TIM address rewritten to the stub's
		// port, which is chosen at run time.
		Files.writeString(users, Files.readString(Path.of("stubs/connserver.xml")).replace("localhost:9950", "127.0.0.1:" + timPort));
		CSClient client = new CSClient();
		client.login("127.0.0.1", new ConnServerStub(users.toFile()).start(loopback), "dispatcher", "dispatch-pw");
		// The client, the host, the port and the user and password properties are all set before
		// IwsApp.getInstance is called.
		SysConfigurator.getInstance().setConfig("csClient", client);
		SysConfigurator.getInstance().setConfig("appHost", "127.0.0.1");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(appSocket.getLocalPort()));
		System.setProperty("user", "bob");
		System.setProperty("password", "bob-pw");
		IwsApp.getInstance();
		// 100 tries 100 ms apart allow up to 10 s. A timeout here is not itself a failure.
		for (int i = 0; i < 100 && AppContext.instance().getLocalIws() == null; i++) {
			Thread.sleep(100);
		}

		TIMcommunicator tim = new TIMcommunicator("http://127.0.0.1:" + timPort);
		assertTrue(tim.createAdhocTalkGroup("River Ops"));
		assertTrue(tim.addMember("River Ops", "IWS/ArlingtonFD/dispatch", -1, "IWS/ArlingtonFD/dispatch"));
		// The expected entry is the group name followed by the decimal text of its String
		// hashCode.
		String list = "River Ops" + "River Ops".hashCode();
		// 400 tries 100 ms apart allow 40 s, longer than one 30 s poll.
		for (int i = 0; i < 400 && !AppContext.instance().getEpListMgr().getAllTalkGroupList().contains(list); i++) {
			Thread.sleep(100); // the poller asks every 30 s
		}
		assertTrue(AppContext.instance().getEpListMgr().getAllTalkGroupList().contains(list));
	}
}
