/*
 * Runs the legacy IWS client end to end. startServer launches the SmartLink server in a child JVM,
 * startApp serves ImsGuiStub as the IMSGUI application, startAppServer serves AppServerStub, and
 * AgencyFrame.main starts the client against them. The test signs in through the sign-in window
 * and logs a second client in through the registry. That client then sends PatchAdd, PatchMute and
 * PatchDelete events, and the test polls the IncidentManager's frames until each opens, shows its
 * mute icon or closes. Most polling loops have no bound of their own; the 60 s JUnit timeout ends
 * them.
 */
package net.rendara.ims.client.iws.integration;

import static net.dalnovan.ims.client.event.handlers.base.AppServerClientTest.find;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentManager;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.guirevamp.MemberHolderPanel;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.IwsLogModel;
import net.rendara.ims.client.iws.ui.AgencyFrame;
import net.rendara.ims.client.iws.ui.SignInFrame;
import net.rendara.ims.client.proxies.ClientServiceProxy;
import net.rendara.ims.client.proxies.EventServiceProxy;
import net.rendara.ims.common.ImsRegistry;
import net.rendara.ims.common.events.PatchAdd;
import net.rendara.ims.common.events.PatchDelete;
import net.rendara.ims.common.events.PatchMute;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.server.impls.SmartLinkServerImpl;
import net.rendara.stubs.appserver.AppServerStub;
import net.rendara.stubs.appserver.ImsGuiStub;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ImsServerTest {

	/**
	 * patchFrame finds these patches' frames by the aliases "Fire" and "Flood".
	 */
	private static final String PATCH = "PATCH/Metro:Dispatch1/Fire:radio";
	private static final String OTHER_PATCH = "PATCH/Metro:Dispatch1/Flood:radio";
	/**
	 * The current console the client picks must be one of these.
	 */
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
		// The child is destroyed only when this JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Up to 100 lookups 200 ms apart, about 20 s. A child that has already exited fails at
		// once rather than after the wait.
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
		// ImsServerTest also reads appPort back to open its own connection to the IMSGUI
		// application.
		System.setProperty("appHost", "127.0.0.1");
		System.setProperty("appPort", String.valueOf(socket.getLocalPort()));
		Thread thread = new Thread(() -> {
			try {
				app.serve(socket);
			} catch (Exception closed) {
			}
		});
		// Daemon threads don't keep the JVM alive after the test.
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts the application server stand-in the legacy client's IwsApp signs in to; returns its port. */
	private int startAppServer() throws Exception {
		ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Reads the unmodified data file, so the normal invitation timeout applies.
		AppServerStub appServer = new AppServerStub(new File("stubs/appserver.xml"));
		Thread thread = new Thread(() -> {
			try {
				appServer.serve(socket);
			} catch (Exception closed) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		return socket.getLocalPort();
	}

	@Test(timeout = 60000)
	public void signInOfTheLegacyClientShowsTheWelcomeAndPatchEventsOfAnotherClientChangeItsIncidents() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a free port for the child JVM to
		// bind.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		startServer(port);
		// The same port the child was given is also set for this JVM's own IMS code.
		System.setProperty("ims.registry.port", String.valueOf(port));
		startApp();
		// A fresh home directory before the client starts.
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		AgencyFrame.main(new String[] { "-appHost", "127.0.0.1", "-appPort", String.valueOf(startAppServer()),
				"-user", "alice", "-password", "alice-pw" });

		try {
			// the server's main has logged foo in (the sign-in window shows this refusal as its "Sign In Error")
			ImsServer.getInstance().login("foo", "myPassword");
			fail("second login of foo accepted");
		} catch (ServerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid login. User already logged in."));
		}
		// Signs in as "first".
		signIn("first");
		// The second client logs in through the registry bean from server_beans.xml. Its event
		// service is used to put the patch events.
		ImsRegistry registry = (ImsRegistry) new ClassPathXmlApplicationContext("server_beans.xml").getBean("ImsRegistry");
		ClientServiceProxy second = (ClientServiceProxy) registry.getSmartLinkServer().login("second", "secret");
		EventServiceProxy secondEvents = (EventServiceProxy) second.getEventService();
		// Both clients must be connected to the IMSGUI application and a console chosen before any
		// patch event is sent.
		while (app.getClientCount() < 2 || IwsAgencyTreeModel.getInstance().getCurrentConsole() == null) {
			Thread.sleep(100);
		}
		assertTrue(WORKSTATIONS.contains(IwsAgencyTreeModel.getInstance().getCurrentConsole().getUri().toString()));

		// the other client's patch events, relayed by the IWS application, open, mute and close incident frames
		IncidentManager incidents = IncidentsFrame.getInstance().getIncidentMgr();
		PatchAdd add = new PatchAdd(second);
		add.setPatchURI(PATCH);
		secondEvents.putEvent(add);
		while (patchFrame(incidents, "Fire") == null) {
			Thread.sleep(100);
		}
		PatchMute mute = new PatchMute(second);
		mute.setPatchURI(PATCH);
		mute.setMute(true);
		secondEvents.putEvent(mute);
		// hasIcon is false for a null frame, so this also waits out a frame not yet found.
		while (!hasIcon(patchFrame(incidents, "Fire"), IwsImages.MUTE_ACTIVE)) {
			Thread.sleep(100);
		}
		PatchAdd other = new PatchAdd(second);
		other.setPatchURI(OTHER_PATCH);
		secondEvents.putEvent(other);
		while (patchFrame(incidents, "Flood") == null) {
			Thread.sleep(100);
		}
		// an endpoint line that ends before its icon and security fields is read, and the events after it still come;
		// a channel it adds gets its panel in the incident frame
		try (Socket line = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("appPort"))) {
			// Written on a new connection straight to the IMSGUI application's port, not through
			// either client.
			line.getOutputStream().write(("IMSGUI/1.0 PATCH_ADD_ENDPT " + OTHER_PATCH + " IWS/FairfaxPD/dispatch 1 a\r\n"
					+ "IMSGUI/1.0 PATCH_ADD_ENDPT " + OTHER_PATCH + " CHAN/FairfaxPD/radio1 1 a\r\n").getBytes());
		}
		while (!logged("Received PatchAddEndPoint event")) {
			Thread.sleep(100);
		}
		MemberHolderPanel floodMembers = patchFrame(incidents, "Flood").getMembersPanel().getMemberHolderPanel();
		while (floodMembers.getPanelFromUri(new IwsUri("CHAN/FairfaxPD/radio1")) == null) {
			Thread.sleep(100);
		}
		// Both frames are held before any delete, so the Fire check below can compare instances.
		IncidentFrame fire = patchFrame(incidents, "Fire");
		IncidentFrame flood = patchFrame(incidents, "Flood");
		delete(second, secondEvents, OTHER_PATCH);
		// A removed frame has no parent.
		while (flood.getParent() != null) {
			Thread.sleep(100);
		}
		// Deleting one patch leaves the other patch's frame the same instance, visible and in
		// place.
		assertSame(fire, patchFrame(incidents, "Fire"));
		assertNull(patchFrame(incidents, "Flood"));
		assertTrue(fire.isVisible() && fire.getParent() != null);
		delete(second, secondEvents, PATCH);
		while (patchFrame(incidents, "Fire") != null) {
			Thread.sleep(100);
		}
	}

	private static void delete(ClientServiceProxy client, EventServiceProxy events, String patch) throws Exception {
		PatchDelete delete = new PatchDelete(client);
		delete.setPatchURI(patch);
		events.putEvent(delete);
	}

	/** Signs in with the sign-in window's button, as a user does, and waits for the window to close. */
	private void signIn(String user) throws Exception {
		JFrame frame = SignInFrame.getInstance().getJFrame();
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(frame, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText(user);
			((JPasswordField) find(frame, c -> c instanceof JPasswordField)).setText("secret");
			((JButton) find(frame, c -> c instanceof JButton && "Sign In".equals(((JButton) c).getText()))).doClick();
		});
		// Waits until the sign-in window hides.
		while (frame.isVisible()) {
			Thread.sleep(100);
		}
	}

	private static IncidentFrame patchFrame(IncidentManager incidents, String alias) {
		return incidents.getIncidentFrames().stream()
				.filter(f -> f.getIncident() != null && alias.equals(f.getIncident().getAlias())).findFirst().orElse(null);
	}

	private static boolean logged(String text) {
		IwsLogModel log = IwsLogModel.getInstance();
		for (int i = 0; i < log.getSize(); i++) {
			// Matches any log message that contains the text.
			if (((ClientLogMsg) log.getElementAt(i)).getMsg().contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasIcon(Container container, Icon icon) {
		// Icons are compared by identity.
		return container != null && find(container, c -> c instanceof AbstractButton && ((AbstractButton) c).getIcon() == icon) != null;
	}
}
