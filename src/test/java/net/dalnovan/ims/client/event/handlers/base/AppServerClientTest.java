/*
 * Runs the real client against an AppServerStub on a loopback port. signIn starts the stub with a
 * 2-second invitation timeout, signs alice in through IwsApp and connects bob as a Peer that
 * frames events as the client does. Each test drives alice's client through the static handlers
 * INCIDENT_HANDLER, MEMBER_HANDLER and CONDUIT_HANDLER or through its Swing components, then polls
 * AppContext's lists or the open windows with await. All tests share one stub, one signed-in
 * client and one bob, and nothing is reset between them. So tests create incidents under names of
 * their own, and bob skips unrelated events with next(type, incidentId).
 */
package net.dalnovan.ims.client.event.handlers.base;

import static net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory.CONDUIT_HANDLER;
import static net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory.INCIDENT_HANDLER;
import static net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory.MEMBER_HANDLER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.dalnovan.ims.app.event.handlers.MLHandlerException;
import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.app.event.parser.MessageParserProxy;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IncidentMember;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.guirevamp.TrueIncidentFrame;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.stubs.appserver.AppServerStub;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client (AppContext with its DalnovanEventService and handlers) signed in as alice on the application
 * server stand-in; bob is a Peer speaking the client's own message format.
 */
public class AppServerClientTest {
	/**
	 * Endpoint ids of alice's and bob's workstations and of a radio resource;
	 * signInTransfersEndpointsAndIncidents checks the client received them from the data file.
	 */
	static final String ALICE = "IWS/FairfaxPD/dispatch", BOB = "IWS/ArlingtonFD/dispatch", TAC1 = "CHAN/FairfaxPD/tac1";
	/**
	 * Kept so that userMessageDialogIsAnswered can type console lines into the running stub.
	 */
	static AppServerStub stub;
	/**
	 * The port the OS picked for the stub; each Peer connects to it.
	 */
	static int port;
	/**
	 * Signed in once for the whole class, so any events a test leaves unread are skipped by later
	 * next(type, incidentId) calls.
	 */
	static Peer bob;

	@BeforeClass
	public static void signIn() throws Exception {
		Path data = Files.createTempFile("appserver", ".xml"); // invitations end after 2 s
		// Only a temporary copy of the data file is changed: every inviteTimeout attribute value
		// becomes 2. This lets unansweredInvitationShowsTheMissedInvitation see the timeout well
		// inside await's 10 s.
		Files.writeString(data, Files.readString(Path.of("stubs/appserver.xml")).replaceAll("inviteTimeout=\"\\d+\"", "inviteTimeout=\"2\""));
		// Port 0 lets the OS pick a free port, and binding to the loopback address keeps the stub
		// off the network.
		ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = serverSocket.getLocalPort();
		stub = new AppServerStub(data.toFile());
		new Thread(() -> {
			try {
				stub.serve(serverSocket);
			} catch (Exception e) {
			}
		}).start();
		// Credentials and the stub's address are set before IwsApp.getInstance starts the event
		// service, so that service signs in as alice to this stub.
		System.setProperty("user", "alice");
		System.setProperty("password", "alice-pw");
		SysConfigurator.getInstance().setConfig("appHost", "localhost");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(port));
		IwsApp.getInstance(); // opens the main window and starts the event service
		// The route50 incident is the last thing to come with alice's database transfer, so the
		// tests start only after she is fully signed in.
		await(() -> AppContext.instance().getIncidentListMgr().getNodeById("inc-route50") != null);
		bob = new Peer("bob", "bob-pw");
		// Reading up to bob's DatabaseTransferComplete consumes his whole sign-in transfer, so his
		// later reads start with events the tests cause.
		bob.next(EventType.DATA_TRANSFER_COMPLETE, null);
	}

	@Test
	public void signInTransfersEndpointsAndIncidents() {
		AppContext context = AppContext.instance();
		assertEquals(ALICE, context.getLocalIws().getId());
		assertEquals("Arlington Fire Dispatch", context.getEpListMgr().getNodeById(BOB, EndpointListTypeEnum.IWS).getName());
		assertNotNull(context.getEpListMgr().getNodeById(TAC1, EndpointListTypeEnum.RESOURCE));
		IncidentMLNode incident = (IncidentMLNode) context.getIncidentListMgr().getNodeById("inc-route50");
		assertEquals("Route 50 pile-up", incident.getName());
		// movedChannelLeavesOneIncidentForTheOther moves TAC1 back into route50 before it ends, so
		// this count holds in any test order.
		assertEquals(2, incident.getChildren().size());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The Peer constructor sends only Connect and the challenge response, so the first event
		// read here is the stub's answer to a wrong digest.
		MLEvent answer = new Peer("bob", "not-bob-pw").next();
		assertEquals(EventType.DISCONNECT, answer.getEventType());
		assertEquals("Invalid user name or password", answer.getProperty("Cause"));
	}

	@Test
	public void createdIncidentOpensItsFrameAndAnEmptyNameIsRefused() throws Exception {
		int incidents = AppContext.instance().getIncidentListMgr().values().size();
		// The stub drops this request without answering it. It reads one connection's messages in
		// order, so by the time Flood exists the empty name has already been refused.
		INCIDENT_HANDLER.sendCreateIncident("", false);
		IncidentMLNode incident = create("Flood");
		// A created incident is alice's own, so its frame is the TrueIncidentFrame kind.
		await(() -> frame(incident) instanceof TrueIncidentFrame);
		// Exactly one more incident, so the empty name added none.
		assertEquals(incidents + 1, AppContext.instance().getIncidentListMgr().values().size());
	}

	@Test
	public void acceptedInvitationMakesAMember() throws Exception {
		IncidentMLNode incident = shared("Bridge fire");
		assertTrue(member(incident, BOB).isAccepted());
	}

	@Test
	public void rejectedInvitationRemovesTheInvitee() throws Exception {
		IncidentMLNode incident = create("Gas leak");
		// bob's workstation is an IWS endpoint, so the stub lists it as invited rather than
		// accepted and sends him the invitation.
		INCIDENT_HANDLER.sendInviteMember(incident.getId(), BOB, null);
		await(() -> member(incident, BOB).isInvited());
		// Waiting for bob's copy of the invitation keeps the rejection from reaching the stub
		// before the invitation.
		bob.next(EventType.INVITE_MEMBER, incident.getId());
		bob.send(event(EventType.REJECT_INVITE, "IncidentNetId", incident.getId(), "EndpointId", BOB));
		await(() -> incident.getChildById(BOB) == null);
	}

	@Test
	public void unansweredInvitationShowsTheMissedInvitation() throws Exception {
		// Property values go on the wire as written here, so spaces are given as '+', the form the
		// client's own events carry (see the Datagram check in textMessagesReachTheOtherMember).
		bob.send(event(EventType.CREATE_INCIDENT, "Name", "Power+outage", "Secured", "false"));
		String id = (String) bob.next(EventType.DEFINE_INCIDENT, null).getProperty("IncidentNetId");
		// alice never answers, so after the 2 s inviteTimeout the stub removes her with the reason
		// InvitationTimeout.
		bob.send(event(EventType.INVITE_MEMBER, "IncidentNetId", id, "EndpointId", ALICE, "InvitingEndpointId", BOB));
		// incident(id) may still be null here; a condition that throws only counts as not yet met.
		await(() -> IncidentsFrame.getInstance().getIncidentMgr().getInvitationFrame(frame(incident(id))) != null);
		IncidentMLNode incident = incident(id);
		// The missed-invitation dialog appears and the invitation's frame is gone once the timeout
		// removal reaches the client.
		await(() -> IncidentsFrame.getInstance().getMissInviteDialog() != null && frame(incident) == null);
	}

	@Test
	public void memberWhoLeavesAnotherWorkstationsIncidentClosesItsFrame() throws Exception {
		bob.send(event(EventType.CREATE_INCIDENT, "Name", "Road+works", "Secured", "false"));
		String id = (String) bob.next(EventType.DEFINE_INCIDENT, null).getProperty("IncidentNetId");
		bob.send(event(EventType.INVITE_MEMBER, "IncidentNetId", id, "EndpointId", ALICE, "InvitingEndpointId", BOB));
		await(() -> incident(id) != null && frame(incident(id)) != null);
		// alice accepts before leaving, so she is a member of bob's incident and not its owner.
		INCIDENT_HANDLER.sendInviteResponse(id, true);
		await(() -> frame(incident(id)).isAMember());
		// bob owns the incident, so alice's own removal removes only her, and her client must
		// close the frame.
		MEMBER_HANDLER.sendRemoveMember(id, ALICE);
		await(() -> frame(incident(id)) == null);
	}

	@Test
	public void removedMemberIsToldAndLeavesTheIncident() throws Exception {
		IncidentMLNode incident = shared("Train derailment");
		MEMBER_HANDLER.sendRemoveMember(incident.getId(), BOB);
		// The stub sends the removal to every member, the removed one included, so bob reads it
		// about himself.
		assertEquals(BOB, bob.next(EventType.REMOVE_INCIDENT_MEMBER, incident.getId()).getProperty("EndpointId"));
		await(() -> incident.getChildById(BOB) == null);
	}

	@Test
	public void movedChannelLeavesOneIncidentForTheOther() throws Exception {
		IncidentMLNode route50 = incident("inc-route50"), target = create("Detour");
		MEMBER_HANDLER.sendMoveMember(route50.getId(), target.getId(), TAC1);
		await(() -> target.getChildById(TAC1) != null && route50.getChildById(TAC1) == null);
		// Moving TAC1 back restores route50 as the data file defines it, which other tests rely
		// on.
		MEMBER_HANDLER.sendMoveMember(target.getId(), route50.getId(), TAC1);
		await(() -> route50.getChildById(TAC1) != null);
	}

	@Test
	public void incidentLeftByItsOwnerIsRemovedForAll() throws Exception {
		IncidentMLNode incident = shared("Warehouse fire");
		// alice owns the incident she created, so her leaving makes the stub remove the incident
		// for all members.
		MEMBER_HANDLER.sendRemoveMember(incident.getId(), ALICE);
		assertEquals(incident.getId(), bob.next(EventType.REMOVE_INCIDENT, incident.getId()).getProperty("IncidentNetId"));
		await(() -> incident(incident.getId()) == null && frame(incident) == null);
	}

	@Test
	public void textMessagesReachTheOtherMember() throws Exception {
		IncidentMLNode incident = shared("Chemical spill");
		CONDUIT_HANDLER.sendConduitDatagram(incident.getId(), "textmsg", "Wind from the north");
		// The text reaches bob in encoded form, spaces as '+'.
		assertEquals("Wind+from+the+north", bob.next(EventType.CONDUIT_DATAGRAME, incident.getId()).getProperty("Datagram"));
		bob.send(event(EventType.CONDUIT_DATAGRAME, "IncidentNetId", incident.getId(), "SourceEndpointId", BOB,
				"Conduit", "textmsg", "Datagram", "Evacuate+block+4"));
		// The text check walks the messages panel, so the decoded text must be showing there.
		await(() -> text(frame(incident).getMessagesPanel()).contains("Evacuate block 4"));
	}

	@Test
	public void userMessageDialogIsAnswered() throws Exception {
		// The buttons field "OC" asks for an OK and a Cancel button.
		stub.console("message alice OC Shift change at noon");
		await(() -> dialog("Shift change at noon") != null);
		// the server's type I is an information
		Icon info = UIManager.getIcon("OptionPane.informationIcon");
		// The icon is compared by identity with the look and feel's information icon.
		assertNotNull(find(dialog("Shift change at noon"), c -> c instanceof JLabel && ((JLabel) c).getIcon() == info));
		// Clicking OK must close the dialog; await then waits for it to be hidden or disposed.
		button(dialog("Shift change at noon"), "OK").doClick();
		await(() -> dialog("Shift change at noon") == null);
	}

	@Test
	public void selectButtonAssociatesTheExternalPttWithTheRadioConduit() throws Exception {
		IncidentMLNode incident = create("Parade");
		await(() -> frame(incident) != null);
		// Each press toggles the select state, so two presses bring it back to unselected.
		mouse(frame(incident).getJButtonSelectTx(), MouseEvent.MOUSE_PRESSED);
		await(() -> frame(incident).isTxSelected());
		mouse(frame(incident).getJButtonSelectTx(), MouseEvent.MOUSE_PRESSED);
		await(() -> !frame(incident).isTxSelected());
	}

	@Test
	public void externalChannelAndDeviceControlOfAMember() throws Exception {
		IncidentMLNode route50 = incident("inc-route50");
		MEMBER_HANDLER.sendSelectExternalChannel(route50.getId(), TAC1, "2");
		// The stub answers with a member update carrying Channel 2, which the client shows as the
		// channel used.
		await(() -> "2".equals(member(route50, TAC1).getChannelUsed()));
		// This only passes if TAC1 has a RadioMonitor control in the data file. getDevControlById
		// stays null until the stub's update sets it.
		MEMBER_HANDLER.sendDeviceControlReq(route50.getId(), TAC1, "RadioMonitor", true);
		await(() -> member(route50, TAC1).getDevControlById("RadioMonitor") != null
				&& Boolean.TRUE.equals(member(route50, TAC1).getDevControlById("RadioMonitor").getValue()));
	}

	@Test
	public void dtmfDigitsAndTransmitStateReachTheOtherMembers() throws Exception {
		IncidentMLNode incident = shared("Search party");
		// The stub relays the tone sequence unchanged to the members other than the sender.
		MEMBER_HANDLER.sendDTMFDigit(incident.getId(), BOB, "123#");
		assertEquals("123#", bob.next(EventType.SEND_DTMF_DIGITS, incident.getId()).getProperty("ToneSequence"));
		// The transmit button is found by identity with the IwsImages.TX icon.
		Component tx = find(frame(incident), c -> c instanceof JButton && ((JButton) c).getIcon() == IwsImages.TX);
		mouse(tx, MouseEvent.MOUSE_PRESSED);
		// The stub confirms the flow status only to alice. bob gets only the relayed copy, with
		// alice's TxEnable value as RxActive.
		MLEvent status = bob.next(EventType.CONDUIT_FLOW_STATUS, incident.getId());
		assertEquals(ALICE, status.getProperty("EndpointId"));
		assertEquals("true", status.getProperty("RxActive"));
		mouse(tx, MouseEvent.MOUSE_RELEASED);
		assertEquals("false", bob.next(EventType.CONDUIT_FLOW_STATUS, incident.getId()).getProperty("RxActive"));
	}

	@Test(expected = MLHandlerException.class)
	public void invitationFromAnEndpointOutsideTheIncidentIsRefused() throws Exception {
		// The handler is called directly, so no server is involved. The inviting endpoint is not a
		// member of route50, so the handler must throw.
		INCIDENT_HANDLER.handleEvent(event(EventType.INVITE_MEMBER, "IncidentNetId", "inc-route50", "EndpointId", ALICE,
				"InvitingEndpointId", "IWS/Nowhere/desk"));
	}

	/** alice creates an incident. */
	static IncidentMLNode create(String name) throws Exception {
		// Names must differ between tests: the lookup is by name, and incidents from earlier tests
		// remain.
		INCIDENT_HANDLER.sendCreateIncident(name, false);
		await(() -> AppContext.instance().getIncidentListMgr().getNodeByName(name) != null);
		return (IncidentMLNode) AppContext.instance().getIncidentListMgr().getNodeByName(name);
	}

	/** alice creates an incident and bob accepts her invitation to it. */
	static IncidentMLNode shared(String name) throws Exception {
		IncidentMLNode incident = create(name);
		INCIDENT_HANDLER.sendInviteMember(incident.getId(), BOB, null);
		// bob waits for his invitation before accepting, so the acceptance cannot reach the stub
		// before the invitation.
		bob.next(EventType.INVITE_MEMBER, incident.getId());
		bob.send(event(EventType.ACCEPT_INVITE, "IncidentNetId", incident.getId(), "EndpointId", BOB));
		await(() -> incident.getChildById(BOB) != null && member(incident, BOB).isAccepted());
		return incident;
	}

	/**
	 * Null while the client does not know the incident, or after it has been removed.
	 */
	static IncidentMLNode incident(String id) {
		return (IncidentMLNode) AppContext.instance().getIncidentListMgr().getNodeById(id);
	}

	/**
	 * Null when the incident has no open frame; tests wait on that after a removal.
	 */
	static IncidentFrame frame(IncidentMLNode incident) {
		return IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
	}

	static IncidentMember member(IncidentMLNode incident, String id) {
		// Throws while the endpoint is not yet a child of the incident. await's met treats that as
		// not yet true.
		return ((EndpointMLNode) incident.getChildById(id)).getIncidentMember(incident);
	}

	/**
	 * Properties come in name, value pairs: event(t, "A", "1", "B", "2") sets A=1 and B=2. An odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	static MLEventImpl event(EventType type, Object... properties) {
		MLEventImpl event = new MLEventImpl(type);
		for (int i = 0; i < properties.length; i += 2) {
			event.setProperty((String) properties[i], properties[i + 1]);
		}
		return event;
	}

	/** The texts of the labels and text components in the container. */
	static String text(Container container) {
		StringBuilder text = new StringBuilder();
		for (Component component : container.getComponents()) {
			// JLabel and the text components are Containers too, so they are tested first: their
			// text is taken and their children are not walked. The texts are joined with no
			// separator, so a match can span two components.
			text.append(component instanceof JTextComponent ? ((JTextComponent) component).getText()
					: component instanceof JLabel ? ((JLabel) component).getText() : component instanceof Container ? text((Container) component) : "");
		}
		return text.toString();
	}

	static MessageMLDialog dialog(String text) {
		for (Window window : Window.getWindows()) {
			// Only visible dialogs count, so a dialog hidden after its button is clicked no longer
			// matches.
			if (window instanceof MessageMLDialog && window.isVisible() && text((Container) window).contains(text)) {
				return (MessageMLDialog) window;
			}
		}
		return null;
	}

	/** The first component in the container that matches. */
	public static Component find(Container container, Predicate<Component> match) {
		for (Component component : container.getComponents()) {
			Component found = match.test(component) ? component : component instanceof Container ? find((Container) component, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A left mouse button event on the component, as the user's press or release. */
	static void mouse(Component component, int id) throws Exception {
		// The event is at (1, 1) with one click and no modifiers. invokeAndWait dispatches it on
		// the Swing thread and returns only after the listeners have run.
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	static AbstractButton button(Container container, String label) {
		for (Component component : container.getComponents()) {
			// Depth-first like find, matching a button by its exact text.
			AbstractButton button = component instanceof AbstractButton && label.equals(((AbstractButton) component).getText())
					? (AbstractButton) component : component instanceof Container ? button((Container) component, label) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	/** Waits up to 10 s for the condition; one that throws (a member not yet added) is not met yet. */
	static void await(Callable<Boolean> condition) throws Exception {
		// 100 tries 100 ms apart give the 10 s.
		for (int i = 0; i < 100 && !met(condition); i++) {
			Thread.sleep(100);
		}
		// A last call outside met means a condition that still throws fails the test with its own
		// exception rather than with false.
		assertTrue(condition.call());
	}

	private static boolean met(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			return false;
		}
	}

	/** Another user's client: signs in with the challenge digest the client computes (GuiUtils.md5Encode). */
	static class Peer {
		final BufferedReader in;
		final Writer out;
		final MessageParserProxy parser = new MessageParserProxy();

		Peer(String user, String password) throws Exception {
			Socket socket = new Socket("localhost", port);
			// A read that waits more than 10 s for an event throws instead of hanging the test.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new OutputStreamWriter(socket.getOutputStream());
			send(event(EventType.CONNECT, "Username", user));
			String nonce = (String) next().getProperty("Nonce");
			// The digest is what AppServerStub's challengeResponse compares with, worked out from
			// the Nonce of the Challenge just read. The answer is not read here; a refusal stays
			// waiting for the caller's next().
			send(event(EventType.CHALLENGE_RESPONSE, "Response", GuiUtils.md5Encode(user + ":" + nonce + ":" + password)));
		}

		synchronized void send(MLEvent event) throws Exception {
			// The parser frames the event as a whole message, header and length included.
			out.write(parser.toEventMessage(List.of(event)));
			out.flush();
		}

		/** The next event from the server, read as DalnovanEventService reads it. */
		MLEvent next() throws Exception {
			String line;
			// Blank lines are skipped, including the '\n' the stub writes after each message body.
			while ((line = in.readLine().trim()).isEmpty()) {
			}
			// The first line that is not blank is the protocol line.
			parser.setParserClass(line);
			// Only the digits of the Content-Length line are kept.
			int length = Integer.parseInt(in.readLine().replaceAll("[^0-9]", ""));
			StringBuilder body = new StringBuilder();
			// Reads whole lines until the counted bytes are used up, each line counting its bytes
			// plus 1 for its '\n'. For a 5-byte body "ab\ncd", "ab" leaves 2, then "cd" leaves -1
			// and the loop ends. That last readLine also takes the stub's trailing '\n'.
			while (length > 0) {
				line = in.readLine();
				// Trimmed lines are joined without separators, dropping the indentation the stub's
				// transformer adds.
				body.append(line.trim());
				length -= line.getBytes().length + 1;
			}
			// Only the first event is returned; the stub puts one event in each message.
			return parser.toEventObjects(body.toString()).get(0);
		}

		/** Skips events up to the first of the given type (and incident, if not null). */
		MLEvent next(EventType type, String incidentId) throws Exception {
			MLEvent event;
			// With a null incidentId any incident matches. The events skipped on the way are lost
			// to later reads.
			while ((event = next()).getEventType() != type
					|| incidentId != null && !incidentId.equals(event.getProperty("IncidentNetId"))) {
			}
			return event;
		}
	}
}
