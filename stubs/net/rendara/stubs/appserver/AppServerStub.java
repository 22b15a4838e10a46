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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
		String user, nonce, requestedCapabilities;
		Element options, endpoint;
		boolean signedIn;

		Client(Socket socket) {
			this.socket = socket;
		}
	}

	private final Element data;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final SecureRandom random = new SecureRandom();

	public AppServerStub(File dataFile) throws Exception {
		data = builder().parse(dataFile).getDocumentElement();
		removeBlankText(data);
		handlers.put("Connect", this::connect);
		handlers.put("ChallengeResponse", this::challengeResponse);
		handlers.put("KeepAliveRequest", (client, event, mid) -> send(client, event("KeepAliveResponse")));
		handlers.put("KeepAliveResponse", (client, event, mid) -> { });
		handlers.put("Disconnect", (client, event, mid) -> close(client));
	}

	public static void main(String[] args) throws Exception {
		AppServerStub server = new AppServerStub(new File(args.length > 0 ? args[0] : "stubs/appserver.xml"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9900;
		server.serve(new ServerSocket(port, 50, InetAddress.getByName(args.length > 2 ? args[2] : "localhost")));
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
		List<String> granted = Arrays.asList(text(user, "Capabilities").split(" "));
		List<String> allowed = new ArrayList<String>();
		for (String capability : String.valueOf(client.requestedCapabilities).split(" ")) {
			if (granted.contains(capability)) {
				allowed.add(capability);
			}
		}
		add(registered, "AllowedCapabilities", String.join(" ", allowed));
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
				send(client, copy("CreateGlobalConduit", conduit));
			}
		}
	}

	/** The database transfer: every endpoint, and the incidents the client's endpoint is a member of. */
	private void transferDatabase(Client client) {
		send(client, event("DatabaseTransferBegin"));
		for (Element endpoint : children(data, "Endpoint")) {
			send(client, copy("DefineEndpoint", endpoint));
		}
		String own = text(client.endpoint, "EndpointId");
		for (Element incident : children(data, "Incident")) {
			if (find(incident, "Member", "EndpointId", own) != null) {
				send(client, copy("DefineIncidentNet", incident));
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
	 * Sends the message that holds the event, framed as DalnovanEventService reads it. That reader counts
	 * the Content-Length against the trimmed lines of the body, so the body goes on one line.
	 */
	private void send(Client client, Element event) {
		try {
			StringWriter xml = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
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
