/*
 * Stand-in for the IMS application server. The IWS client reaches that server over TCP (default
 * localhost:9900) with "MLAPI/1.0" XML events (DalnovanEventService, DefaultExtApiParser); the real one
 * drives radio gateways and is not part of this project. This one reads users, endpoints and incidents
 * from a data file (stubs/appserver.xml), signs users in with the Challenge/ChallengeResponse digest the
 * client computes (SystemEventHandler), sends each client its workstation, the endpoints and its incidents,
 * and keeps the connected clients so that requests can be answered and relayed between them: a request is
 * one method registered in the constructor.
 *
 * Run: java net.rendara.stubs.appserver.AppServerStub [data file, default stubs/appserver.xml] [port, default 9900]
 *      [address to listen on, default localhost; another loopback address, e.g. 127.0.0.2, makes the client remote]
 * Console lines: "update <EndpointId> <Field>=<value>...", "remove <EndpointId>" and "message <user> <buttons> <text>"
 * (buttons: O ok, C cancel, Y yes, N no, T text) send UpdateEndpoint, RemoveEndpoint and UserMessage.
 */
package net.rendara.stubs.appserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppServerStub {
	private static Log logger = LogFactory.getLog(AppServerStub.class);
	private static final String PROTOCOL = "MLAPI/1.0";
	private static final String CONTENT_LENGTH = "Content-Length:";
	/** the events a client may send before it is signed in */
	private static final Set<String> SIGN_IN_EVENTS = Set.of("Connect", "ChallengeResponse", "Disconnect");

	/** Answers one event a client sent; mid is the request id of its message, or "". */
	interface Handler {
		void handle(Client client, Element event, String mid);
	}

	/** A connected client; once signed in, its user and the endpoint of its workstation. */
	static class Client {
		final Socket socket;
		String user, nonce, requestedCapabilities, allowedCapabilities = "";
		Element options, endpoint;
		boolean signedIn;
		/** the conduits ("incident conduit") each external control is associated with */
		final Map<String, Set<String>> controls = new HashMap<String, Set<String>>();

		Client(Socket socket) {
			this.socket = socket;
		}
	}

	private final Element data;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final SecureRandom random = new SecureRandom();
	private final Timer timer = new Timer(true);
	/** the last id given to an incident or a user message */
	private int lastId;
	/** the files shared in incidents, by Identifier */
	private final Map<String, File> sharedFiles = new HashMap<String, File>();

	public AppServerStub(File dataFile) throws Exception {
		data = builder().parse(dataFile).getDocumentElement();
		removeBlankText(data);
		handlers.put("Connect", this::connect);
		handlers.put("ChallengeResponse", this::challengeResponse);
		handlers.put("KeepAliveRequest", (client, event, mid) -> send(client, event("KeepAliveResponse")));
		handlers.put("Disconnect", (client, event, mid) -> close(client));
		handlers.put("ConduitDatagram", this::conduitDatagram);
		handlers.put("CreateIncidentNet", this::createIncident);
		handlers.put("InviteMember", this::inviteMember);
		handlers.put("AcceptInvitation", this::acceptInvitation);
		handlers.put("RejectInvitation", this::removeMember);
		handlers.put("RemoveMember", this::removeMember);
		handlers.put("MoveMember", this::moveMember);
		handlers.put("CreateIncidentNetConduit", this::createConduit);
		handlers.put("ConduitFlowStatus", this::flowStatus);
		handlers.put("ConduitAssociateControl", this::associateControl);
		handlers.put("ConduitDisassociateControl", this::associateControl);
		handlers.put("SelectExternalChannel", this::selectExternalChannel);
		handlers.put("SendDTMFDigits", this::sendDtmfDigits);
		handlers.put("DeviceControlRequest", this::deviceControl);
		handlers.put("UserResponse", (client, event, mid) -> logger.info("UserResponse of " + client.user + " to "
				+ text(event, "RequestId") + ": " + text(event, "Button") + " " + text(event, "Text")));
	}

	public static void main(String[] args) throws Exception {
		AppServerStub server = new AppServerStub(new File(args.length > 0 ? args[0] : "stubs/appserver.xml"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9900;
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName(args.length > 2 ? args[2] : "localhost"));
		new Thread(() -> {
			java.util.Scanner console = new java.util.Scanner(System.in, UTF_8);
			while (console.hasNextLine()) {
				server.console(console.nextLine().trim());
			}
		}, "AppServerStub-console").start();
		server.serve(socket);
	}

	/**
	 * A line typed on the console: "update <EndpointId> <Field>=<value>..." changes the endpoint and sends the
	 * fields as UpdateEndpoint, "remove <EndpointId>" drops it and sends RemoveEndpoint, to the signed-in clients.
	 */
	public synchronized void console(String line) {
		if (line.startsWith("message ") && line.split(" ", 4).length == 4) {
			userMessage(line.split(" ", 4)[1], line.split(" ", 4)[2], line.split(" ", 4)[3]);
			return;
		}
		String[] fields = line.split(" (?=\\w+=)");
		String[] command = fields[0].split(" ", 2);
		Element endpoint = command.length < 2 ? null : find(data, "Endpoint", "EndpointId", command[1]);
		if (endpoint == null || !command[0].matches("update|remove")) {
			logger.warn("Usage: update <EndpointId> <Field>=<value>... | remove <EndpointId> | message <user> <buttons> <text>");
			return;
		}
		Element event = event("update".equals(command[0]) ? "UpdateEndpoint" : "RemoveEndpoint");
		add(event, "EndpointId", command[1]);
		for (int i = 1; i < fields.length; i++) {
			String[] field = fields[i].split("=", 2);
			set(endpoint, field[0], field[1]);
			add(event, field[0], field[1]);
		}
		if ("remove".equals(command[0])) {
			data.removeChild(endpoint);
		}
		for (Client client : clients) {
			if (client.signedIn) {
				send(client, event);
			}
		}
	}

	/** Accepts clients until the server socket is closed, reading each on a thread of its own. */
	public void serve(ServerSocket serverSocket) throws IOException {
		logger.info("Application server stand-in listening on " + serverSocket.getLocalSocketAddress());
		while (!serverSocket.isClosed()) {
			Client client = new Client(serverSocket.accept());
			clients.add(client);
			new Thread(() -> read(client), "AppServerStub-" + client.socket.getPort()).start();
		}
	}

	private void read(Client client) {
		try {
			InputStream in = new BufferedInputStream(client.socket.getInputStream());
			String body;
			while ((body = readMessage(in)) != null) {
				logger.debug("From " + client.user + ": " + body);
				Element message = builder().parse(new ByteArrayInputStream(body.getBytes(UTF_8))).getDocumentElement();
				for (Element event : children(message, null)) {
					dispatch(client, event, message.getAttribute("mid"));
				}
			}
		} catch (Exception e) {
			logger.debug("Connection ended: " + e);
		} finally {
			drop(client);
		}
	}

	private synchronized void dispatch(Client client, Element event, String mid) {
		String name = event.getTagName();
		Handler handler = handlers.get(name);
		if (!client.signedIn && !SIGN_IN_EVENTS.contains(name)) {
			logger.warn("Ignored " + name + " before sign-in");
		} else if (handler != null) {
			handler.handle(client, event, mid);
		} else if (!mid.isEmpty()) {
			respond(client, mid, "Failed", "Request not supported: " + name);
		} else {
			logger.warn("Unhandled event: " + name);
		}
	}

	private synchronized void drop(Client client) {
		clients.remove(client);
		close(client);
		if (client.signedIn) {
			client.signedIn = false;
			logger.info(client.user + " signed out");
			if (clients.stream().noneMatch(c -> c.signedIn && c.endpoint == client.endpoint)) {
				setStatus(client, "offline");
			}
		}
	}

	/** Connect: remembers who signs in and what for, and challenges it with a fresh nonce. */
	private void connect(Client client, Element event, String mid) {
		client.user = text(event, "Username");
		client.requestedCapabilities = text(event, "RequestedCapabilities");
		client.options = child(event, "Options");
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		client.nonce = HexFormat.of().formatHex(nonce);
		Element challenge = event("Challenge");
		add(challenge, "Nonce", client.nonce);
		send(client, challenge);
	}

	/**
	 * ChallengeResponse: the client sends the Base64 MD5 of "user:nonce:password"; a wrong one is refused
	 * with a Disconnect, and the client closes the connection when it handles that.
	 */
	private void challengeResponse(Client client, Element event, String mid) {
		Element user = find(data, "User", "Name", client.user);
		String expected = (user == null || client.nonce == null) ? null
				: digest(client.user + ":" + client.nonce + ":" + text(user, "Password"));
		client.nonce = null;
		if (expected == null || !expected.equals(text(event, "Response"))) {
			logger.info("Sign-in refused: " + client.user);
			Element disconnect = event("Disconnect");
			add(disconnect, "Cause", "Invalid user name or password");
			send(client, disconnect);
			return;
		}
		client.endpoint = find(data, "Endpoint", "EndpointId", text(user, "EndpointId"));
		client.signedIn = true;
		logger.info(client.user + " signed in at " + text(client.endpoint, "EndpointId"));
		setStatus(client, "up");
		register(client, user);
		sendGlobalConduits(client);
		transferDatabase(client);
	}

	/** RegisteredExtApp: the client's own endpoint, API version, keep-alive times, capabilities and options. */
	private void register(Client client, Element user) {
		Element registered = event("RegisteredExtApp");
		add(registered, "Id", text(client.endpoint, "EndpointId"));
		for (String field : new String[] { "Type", "Name", "Agency", "GroupId" }) {
			add(registered, field, text(client.endpoint, field));
		}
		add(registered, "ApiVersion", data.getAttribute("apiVersion"));
		add(registered, "KeepAliveTimeout", data.getAttribute("keepAliveTimeout"));
		add(registered, "KeepAliveWait", data.getAttribute("keepAliveWait"));
		add(registered, "Controls", data.getAttribute("controls"));
		List<String> granted = Arrays.asList(text(user, "Capabilities").split(" "));
		List<String> allowed = new ArrayList<String>();
		for (String capability : String.valueOf(client.requestedCapabilities).split(" ")) {
			if (granted.contains(capability)) {
				allowed.add(capability);
			}
		}
		client.allowedCapabilities = String.join(" ", allowed);
		add(registered, "AllowedCapabilities", client.allowedCapabilities);
		// the locale the client asked for if this server has it, else its first one
		List<String> locales = Arrays.asList(data.getAttribute("locales").split(" "));
		String locale = text(client.options, "Locale");
		Element options = add(registered, "Options", null);
		add(options, "Locale", locales.contains(locale) ? locale : locales.get(0));
		if (text(client.options, "VideoSetupProtocol") != null) {
			add(options, "VideoSetupProtocol", "RTSP");
		}
		send(client, registered);
	}

	/**
	 * CreateGlobalConduit: the GlobalConduit elements of the data file (an audio conduit's Flow is the SIP address of
	 * the audio peer), for a client on another host; one on this server's host asks for no audio or video, and
	 * only a remote client sends the VideoSetupProtocol option (DalnovanEventService).
	 */
	private void sendGlobalConduits(Client client) {
		if (text(client.options, "VideoSetupProtocol") != null) {
			for (Element conduit : children(data, "GlobalConduit")) {
				Element event = copy("CreateGlobalConduit", conduit);
				if (conduit.hasAttribute("root")) { // the file dropzone: the FTP server, signed in to as the client's user
					set(event, "Flow", text(conduit, "Flow").replace("://", "://" + client.user + "@"));
				}
				send(client, event);
			}
		}
	}

	/**
	 * The database transfer: every endpoint, and the incidents the client's endpoint is a member of; talk groups only
	 * to a client allowed them (one in Dispatch mode, which has the TIM its TalkGroupFrame asks).
	 */
	private void transferDatabase(Client client) {
		send(client, event("DatabaseTransferBegin"));
		for (Element endpoint : children(data, "Endpoint")) {
			send(client, copy("DefineEndpoint", endpoint));
		}
		String own = text(client.endpoint, "EndpointId");
		for (Element incident : children(data, "Incident")) {
			if (find(incident, "Member", "EndpointId", own) != null
					&& (!"true".equals(text(incident, "TalkGroup")) || client.allowedCapabilities.contains("talkgroup"))) {
				send(client, copy("DefineIncidentNet", incident));
				for (Element member : children(incident, "Member")) { // the client takes device controls and positions from updates only
					send(client, memberUpdate(incident, member));
				}
			}
		}
		send(client, event("DatabaseTransferComplete"));
	}

	/** Sets the Status of the client's endpoint and tells the other signed-in clients. */
	private void setStatus(Client client, String status) {
		set(client.endpoint, "Status", status);
		Element update = event("UpdateEndpoint");
		add(update, "EndpointId", text(client.endpoint, "EndpointId"));
		add(update, "Status", status);
		for (Client other : clients) {
			if (other != client && other.signedIn) {
				send(other, update);
			}
		}
	}

	/**
	 * ConduitDatagram: on an incident's file conduit a member shares, downloads or unshares files; the datagrams
	 * of its other conduits go on to the other members.
	 */
	private void conduitDatagram(Client client, Element event, String mid) {
		String incident = text(event, "IncidentNetId");
		if (!"file".equals(text(event, "Conduit"))) {
			for (Client member : members(incident)) {
				if (member != client) {
					send(member, copy("ConduitDatagram", event));
				}
			}
			return;
		}
		for (Element request : children(child(event, "Object"), null)) {
			String id = text(request, "Identifier");
			if ("FileShareRequest".equals(request.getTagName())) {
				shareFile(client, incident, id, dropzoneFile(client, text(request, "Location")), text(request, "Timestamp"));
			} else if ("FileDownloadRequest".equals(request.getTagName())) {
				send(client, fileEvent(client, incident, "FileDownloadResponse", id, "Started"));
				File file = sharedFiles.get(id);
				boolean copied = file != null && copyFile(file, dropzoneFile(client, text(request, "Destination")));
				send(client, fileEvent(client, incident, "FileDownloadResponse", id, copied ? "Completed" : "Failed"));
			} else if ("FileCancelDownloadRequest".equals(request.getTagName())) {
				send(client, fileEvent(client, incident, "FileCancelDownloadResponse", id, "Cancelled"));
			} else if ("FileUnshareRequest".equals(request.getTagName())) {
				sharedFiles.remove(id);
				send(client, fileEvent(client, incident, "FileUnshareResponse", id, "Completed"));
				for (Client member : members(incident)) {
					if (member != client) {
						send(member, fileEvent(client, incident, "FileUnavailableNotification", id, null));
					}
				}
			}
		}
	}

	/** A member shared a file: answers it, and tells the members (the sharer too) that the file is available. */
	private void shareFile(Client client, String incident, String id, File file, String timestamp) {
		send(client, fileEvent(client, incident, "FileShareResponse", id, file.isFile() ? "Completed" : "Failed"));
		if (file.isFile()) {
			sharedFiles.put(id, file);
			Element available = fileEvent(client, incident, "FileAvailableNotification", id, null);
			Element notification = child(child(available, "Object"), "FileAvailableNotification");
			add(notification, "Title", file.getName());
			add(notification, "Size", String.valueOf((file.length() + 1023) / 1024)); // in KB
			add(notification, "Timestamp", timestamp);
			for (Client member : members(incident)) {
				send(member, available);
			}
		}
	}

	/** A datagram of the incident's file conduit from the client's endpoint, holding one file object. */
	private static Element fileEvent(Client client, String incident, String object, String id, String status) {
		Element event = event("ConduitDatagram");
		add(event, "IncidentNetId", incident);
		add(event, "Conduit", "file");
		add(event, "SourceEndpointId", text(client.endpoint, "EndpointId"));
		Element file = add(add(event, "Object", null), object, null);
		add(file, "Identifier", id);
		if (status != null) {
			add(file, "Status", status);
		}
		return event;
	}

	/**
	 * A file a client names: a remote client names it in its home on the FTP server of the dropzone conduit
	 * (root/user), a client on this host by its path.
	 */
	private File dropzoneFile(Client client, String path) {
		Element dropzone = find(data, "GlobalConduit", "Type", "file");
		return dropzone == null || new File(path).isAbsolute() ? new File(path)
				: new File(new File(dropzone.getAttribute("root"), client.user), path);
	}

	private static boolean copyFile(File from, File to) {
		try {
			to.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.warn("Can't copy " + from + " to " + to + ": " + e);
			return false;
		}
	}

	/** The signed-in clients whose endpoint is a member of the incident. */
	private List<Client> members(String incidentId) {
		Element incident = find(data, "Incident", "IncidentNetId", incidentId);
		List<Client> members = new ArrayList<Client>();
		for (Client client : clients) {
			if (client.signedIn && incident != null
					&& find(incident, "Member", "EndpointId", text(client.endpoint, "EndpointId")) != null) {
				members.add(client);
			}
		}
		return members;
	}

	/** CreateIncidentNet: a new incident with the conduits of NewIncident in the data, the client's endpoint its owner and first member. */
	private void createIncident(Client client, Element event, String mid) {
		if (text(event, "Name") == null || text(event, "Name").isEmpty()) {
			logger.warn("Incident without a name refused");
			return;
		}
		Element incident = add(data, "Incident", null);
		add(incident, "IncidentNetId", "inc-" + (++lastId));
		add(incident, "IncidentNetName", text(event, "Name"));
		add(incident, "EndpointName", text(client.endpoint, "Name"));
		add(incident, "Agency", text(client.endpoint, "Agency"));
		add(incident, "Secure", text(event, "Secured"));
		add(incident, "Status", "up");
		add(incident, "Owner", text(client.endpoint, "EndpointId"));
		for (Element conduit : children(child(data, "NewIncident"), "Conduit")) {
			incident.appendChild(conduit.cloneNode(true));
		}
		addMember(incident, client.endpoint, "accepted");
		send(client, copy("DefineIncidentNet", incident));
	}

	/**
	 * InviteMember: a workstation is invited (its client gets the incident and the invitation, unanswered it is
	 * removed after inviteTimeout seconds), a resource joins at once; one with Channels asks the inviter to pick one.
	 */
	private void inviteMember(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		Element endpoint = find(data, "Endpoint", "EndpointId", text(event, "EndpointId"));
		if (incident == null || endpoint == null || member(incident, text(event, "EndpointId")) != null) {
			logger.warn("Invitation refused: " + text(event, "EndpointId") + " to " + text(event, "IncidentNetId"));
			return;
		}
		boolean iws = "IWS".equals(text(endpoint, "Type"));
		Element update = memberUpdate(incident, addMember(incident, endpoint, iws ? "invited" : "accepted"));
		for (Client member : members(incident)) {
			if (member.endpoint == endpoint) {
				send(member, copy("DefineIncidentNet", incident));
				for (Element known : children(incident, "Member")) { // device controls come with the updates, as in transferDatabase
					send(member, memberUpdate(incident, known));
				}
				send(member, copy("InviteMember", event));
			} else {
				send(member, update);
			}
		}
		if (text(endpoint, "Channels") != null) {
			Element request = event("RequestExternalChannelSelection");
			add(request, "IncidentNetId", text(incident, "IncidentNetId"));
			add(request, "EndpointId", text(endpoint, "EndpointId"));
			add(request, "Channels", text(endpoint, "Channels"));
			send(client, request);
		}
		if (iws) {
			String incidentId = text(incident, "IncidentNetId"), endpointId = text(endpoint, "EndpointId");
			timer.schedule(new TimerTask() {
				public void run() {
					invitationTimeout(incidentId, endpointId);
				}
			}, 1000L * Integer.parseInt(data.getAttribute("inviteTimeout")));
		}
	}

	private synchronized void invitationTimeout(String incidentId, String endpointId) {
		Element incident = find(data, "Incident", "IncidentNetId", incidentId);
		Element member = member(incident, endpointId);
		if (member != null && "invited".equals(text(member, "Status"))) {
			removeMember(incident, member, "InvitationTimeout");
		}
	}

	/** AcceptInvitation: the member is accepted. */
	private void acceptInvitation(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		Element member = member(incident, text(event, "EndpointId"));
		if (member != null) {
			set(member, "Status", "accepted");
			send(members(incident), memberUpdate(incident, member));
		}
	}

	/**
	 * RemoveMember and RejectInvitation: the member leaves (an invitation removed by another member is cancelled);
	 * the owner leaving removes the incident for all.
	 */
	private void removeMember(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		Element member = member(incident, text(event, "EndpointId"));
		boolean self = member != null && client.endpoint == find(data, "Endpoint", "EndpointId", text(member, "EndpointId"));
		if (member == null) {
			logger.warn("No member " + text(event, "EndpointId") + " in " + text(event, "IncidentNetId"));
		} else if (self && text(member, "EndpointId").equals(text(incident, "Owner"))) {
			Element remove = event("RemoveIncidentNet");
			add(remove, "IncidentNetId", text(incident, "IncidentNetId"));
			send(members(incident), remove);
			data.removeChild(incident);
		} else {
			removeMember(incident, member, self || !"invited".equals(text(member, "Status")) ? null : "InvitationCancelled");
		}
	}

	/** Tells the members (the removed one too) that a member is removed, and drops the conduit named after it. */
	private void removeMember(Element incident, Element member, String reason) {
		String incidentId = text(incident, "IncidentNetId"), endpointId = text(member, "EndpointId");
		Element remove = event("RemoveIncidentNetMember");
		add(remove, "IncidentNetId", incidentId);
		add(remove, "EndpointId", endpointId);
		if (reason != null) {
			add(remove, "Reason", reason);
		}
		send(members(incident), remove);
		incident.removeChild(member);
		Element conduit = find(incident, "Conduit", "Name", endpointId);
		if (conduit != null) {
			incident.removeChild(conduit);
			Element removeConduit = event("RemoveIncidentNetConduit");
			add(removeConduit, "IncidentNetId", incidentId);
			add(removeConduit, "Name", endpointId);
			send(members(incident), removeConduit);
		}
	}

	/** MoveMember: a member of one incident joins another. */
	private void moveMember(Client client, Element event, String mid) {
		Element source = find(data, "Incident", "IncidentNetId", text(event, "SourceIncidentNetId"));
		Element target = find(data, "Incident", "IncidentNetId", text(event, "DestinationIncidentNetId"));
		Element member = member(source, text(event, "EndpointId"));
		if (member != null && target != null && member(target, text(event, "EndpointId")) == null) {
			removeMember(source, member, null);
			Element endpoint = find(data, "Endpoint", "EndpointId", text(event, "EndpointId"));
			send(members(target), memberUpdate(target, addMember(target, endpoint, "accepted")));
		}
	}

	/** CreateIncidentNetConduit: the incident gets the conduit, announced with UpdateIncidentNetConduit. */
	private void createConduit(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		if (incident != null) {
			Element conduit = add(incident, "Conduit", null);
			add(conduit, "Name", text(event, "Name"));
			add(conduit, "Type", text(event, "Type"));
			add(conduit, "Flow", "");
			Element update = copy("UpdateIncidentNetConduit", conduit);
			add(update, "IncidentNetId", text(incident, "IncidentNetId"));
			send(members(incident), update);
		}
	}

	/** ConduitFlowStatus: a member's transmit or receive state is confirmed to it; while it transmits the others receive it. */
	private void flowStatus(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		logger.info("ConduitFlowStatus of " + client.user + " on " + text(event, "IncidentNetId") + " " + text(event, "Conduit")
				+ (child(event, "TxEnable") != null ? ": TxEnable " + text(event, "TxEnable") : ": RxEnable " + text(event, "RxEnable")));
		send(client, copy("ConduitFlowStatus", event));
		if (child(event, "TxEnable") != null) {
			sendRxActive(client, event, incident);
		}
	}

	/**
	 * RxActive: while a member talks on a conduit (TxEnable, PTT), the other members receive its audio; a remote
	 * client starts and pauses the player of its RTP stream on it (ConduitEventHandler).
	 */
	private void sendRxActive(Client client, Element event, Element incident) {
		Element active = event("ConduitFlowStatus");
		for (String field : new String[] { "IncidentNetId", "EndpointId", "Conduit" }) {
			add(active, field, text(event, field));
		}
		add(active, "RxActive", text(event, "TxEnable"));
		for (Client member : members(incident)) {
			if (member != client) {
				send(member, active);
			}
		}
	}

	/** ConduitAssociateControl, ConduitDisassociateControl: answered with all conduits the control is associated with. */
	private void associateControl(Client client, Element event, String mid) {
		Set<String> conduits = client.controls.computeIfAbsent(text(event, "Control"), c -> new LinkedHashSet<String>());
		String conduit = text(event, "IncidentNetId") + " " + text(event, "Conduit");
		logger.info(event.getTagName() + " " + text(event, "Control") + " of " + client.user + " with " + conduit);
		if ("ConduitAssociateControl".equals(event.getTagName())) {
			conduits.add(conduit);
		} else {
			conduits.remove(conduit);
		}
		Element status = event("ConduitControlAssociationStatus");
		add(status, "Control", text(event, "Control"));
		for (String associated : conduits) {
			Element association = add(status, "Association", null);
			add(association, "IncidentNetId", associated.split(" ")[0]);
			add(association, "Conduit", associated.split(" ")[1]);
		}
		send(client, status);
	}

	/** SelectExternalChannel: the member uses the channel picked. */
	private void selectExternalChannel(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		Element member = member(incident, text(event, "EndpointId"));
		if (member != null) {
			set(member, "Channel", text(event, "Channel"));
			send(members(incident), memberUpdate(incident, member));
		}
	}

	/** SendDTMFDigits: the tones go out on the member's line; the other members are told. */
	private void sendDtmfDigits(Client client, Element event, String mid) {
		logger.info("DTMF " + text(event, "ToneSequence") + " to " + text(event, "EndpointId"));
		for (Client member : members(find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId")))) {
			if (member != client) {
				send(member, copy("SendDTMFDigits", event));
			}
		}
	}

	/** DeviceControlRequest: sets a device control of a member, answered and announced to the members. */
	private void deviceControl(Client client, Element event, String mid) {
		Element incident = find(data, "Incident", "IncidentNetId", text(event, "IncidentNetId"));
		Element member = member(incident, text(event, "EndpointId"));
		Element requested = child(child(event, "DevCntrl"), "BinaryCntrl");
		Element control = null;
		for (Element devControl : member == null ? List.<Element>of() : children(member, "DevCntrl")) {
			Element named = find(devControl, "BinaryCntrl", "Name", text(requested, "Name"));
			control = named != null ? named : control;
		}
		if (control == null) {
			respond(client, mid, "Failed", "Unknown device control: " + text(requested, "Name"));
			return;
		}
		set(control, "Val", text(requested, "Val"));
		logger.info(text(requested, "Name") + " of " + text(member, "EndpointId") + " set to " + text(requested, "Val"));
		respond(client, mid, "Completed", "");
		send(members(incident), memberUpdate(incident, member));
	}

	/** Sends a UserMessage (a console line "message <user> <buttons: O,C,Y,N,T> <text>") to the user's clients. */
	private void userMessage(String user, String buttons, String text) {
		Element message = event("UserMessage");
		add(message, "RequestId", String.valueOf(++lastId));
		add(message, "Title", URLEncoder.encode("Application server", UTF_8));
		add(message, "Text", URLEncoder.encode(text, UTF_8));
		add(message, "Buttons", buttons);
		add(message, "Type", "I");
		for (Client client : clients) {
			if (client.signedIn && user.equals(client.user)) {
				send(client, message);
			}
		}
	}

	/**
	 * Adds the endpoint as a member: a workstation uses all conduits, a resource the radio and is controllable (the
	 * members may remove it); it has its endpoint's device controls.
	 */
	private static Element addMember(Element incident, Element endpoint, String status) {
		Element member = add(incident, "Member", null);
		add(member, "EndpointId", text(endpoint, "EndpointId"));
		add(member, "Status", status);
		add(member, "UsesConduit", "IWS".equals(text(endpoint, "Type")) ? "*" : "radio");
		add(member, "Controllable", String.valueOf(!"IWS".equals(text(endpoint, "Type"))));
		for (Element control : children(endpoint, "DevCntrl")) {
			member.appendChild(control.cloneNode(true));
		}
		// a phone line is controlled from the workstations: they send DTMF digits to it (DialKeypad)
		if ("phone".equals(text(endpoint, "Capability"))) {
			add(member, "Controllable", "true");
		}
		return member;
	}

	/** UpdateIncidentNetMember: the member with the fields of its endpoint, for clients that don't know it yet. */
	private Element memberUpdate(Element incident, Element member) {
		Element update = copy("UpdateIncidentNetMember", member);
		add(update, "IncidentNetId", text(incident, "IncidentNetId"));
		Element endpoint = find(data, "Endpoint", "EndpointId", text(member, "EndpointId"));
		for (String field : new String[] { "Type", "Name", "IconIndex", "Agency", "Capability", "Secured" }) {
			add(update, field, text(endpoint, field));
		}
		if (child(endpoint, "Attributes") != null) { // the member's position (GeoCoords) is its endpoint's
			update.appendChild(update.getOwnerDocument().importNode(child(endpoint, "Attributes"), true));
		}
		return update;
	}

	private List<Client> members(Element incident) {
		return members(text(incident, "IncidentNetId"));
	}

	private static Element member(Element incident, String endpointId) {
		return incident == null ? null : find(incident, "Member", "EndpointId", endpointId);
	}

	private void send(List<Client> to, Element event) {
		for (Client client : to) {
			send(client, event);
		}
	}

	/** Answers a request (a message with a mid) with a Response of the given Status. */
	private void respond(Client client, String mid, String status, String text) {
		Element response = event("Response");
		((Element) response.getParentNode()).setAttribute("mid", mid);
		((Element) response.getParentNode()).setAttribute("type", "response");
		add(response, "Status", status);
		add(response, "Text", text);
		send(client, response);
	}

	/**
	 * Sends the message that holds the event, framed and indented as the client's own ExtApiHelper writes it.
	 */
	private void send(Client client, Element event) {
		try {
			StringWriter xml = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(event.getOwnerDocument()), new StreamResult(xml));
			byte[] body = xml.toString().getBytes(UTF_8);
			logger.debug("To " + client.user + ": " + xml);
			synchronized (client) {
				OutputStream out = client.socket.getOutputStream();
				out.write((PROTOCOL + "\r\n" + CONTENT_LENGTH + body.length + "\r\n\r\n").getBytes(UTF_8));
				out.write(body);
				out.write('\n');
				out.flush();
			}
		} catch (Exception e) {
			logger.warn("Can't send " + event.getTagName() + " to " + client.user + ": " + e);
		}
	}

	/** Reads one message: the protocol line, "Content-Length:n", a blank line and n bytes of XML. */
	private static String readMessage(InputStream in) throws IOException {
		String line;
		do {
			line = readLine(in);
			if (line == null) {
				return null;
			}
		} while (line.isEmpty()); // the client sends bare newlines between messages
		if (!PROTOCOL.equals(line)) {
			throw new IOException("Unknown protocol: " + line);
		}
		// the client formats the length with MessageFormat, which groups the digits ("1,024")
		int length = Integer.parseInt(readLine(in).substring(CONTENT_LENGTH.length()).replaceAll("[^0-9]", ""));
		readLine(in);
		return new String(in.readNBytes(length), UTF_8);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				return null;
			}
			line.write(b);
		}
		return line.toString(UTF_8).trim();
	}

	private static String digest(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(Client client) {
		try {
			client.socket.close();
		} catch (IOException e) {
			logger.debug(e);
		}
	}

	// Plain DOM helpers

	private static DocumentBuilder builder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new message holding one event of the given name; returns the event element. */
	private static Element event(String name) {
		Document doc = builder().newDocument();
		Element message = (Element) doc.appendChild(doc.createElement("Message"));
		message.setAttribute("version", "1.0");
		return (Element) message.appendChild(doc.createElement(name));
	}

	/** A new event of the given name holding a copy of the fields of the data element. */
	private static Element copy(String name, Element from) {
		Element event = event(name);
		for (Element field : children(from, null)) {
			event.appendChild(event.getOwnerDocument().importNode(field, true));
		}
		return event;
	}

	private static Element add(Element parent, String name, String text) {
		Element child = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
		if (text != null) {
			child.setTextContent(text);
		}
		return child;
	}

	private static void set(Element parent, String name, String text) {
		Element child = child(parent, name);
		(child != null ? child : add(parent, name, null)).setTextContent(text);
	}

	/** The child elements with the given name, or all of them if the name is null. */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Element parent, String name) {
		List<Element> list = parent == null ? List.of() : children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The trimmed text of the named child, or null if there is none. */
	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? null : child.getTextContent().trim();
	}

	/** The child with the given name whose field has the given value. */
	private static Element find(Element parent, String name, String field, String value) {
		for (Element element : children(parent, name)) {
			if (value != null && value.equals(text(element, field))) {
				return element;
			}
		}
		return null;
	}

	/** Drops the comments and indentation of the data file; the client's parser would read indentation as values. */
	private static void removeBlankText(Node node) {
		for (Node n = node.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty() || n.getNodeType() == Node.COMMENT_NODE) {
				node.removeChild(n);
			} else {
				removeBlankText(n);
			}
		}
	}
}
