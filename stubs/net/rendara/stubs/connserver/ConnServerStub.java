/*
 * Stand-in for the connection server, the sign-in service the IWS client asks first when it is started with
 * "-useConnServer true" (CSConnectionHandler, CSClient). The real one is not part of this project. This one
 * answers CSClient's HTTP calls under /cs/rest/ from a user file (stubs/connserver.xml): ping, user/login
 * (Basic auth of user:md5(password); a session cookie and the user's modes), user/assignment (the
 * clientProvisioning XML CSLoginInfo reads: application server address and account, and the TIM address
 * for Dispatch users), user/session, user/logout and user/resetpw (refused for an unknown user).
 *
 * Run: java net.rendara.stubs.connserver.ConnServerStub [user file, default stubs/connserver.xml] [port, default 9000]
 *      [application server host:port] [TIM host:port]   (the last two override those of the user file)
 */
package net.rendara.stubs.connserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ConnServerStub {
	private static Log logger = LogFactory.getLog(ConnServerStub.class);
	private static final String COOKIE = "X-DalnovanEdge";

	private final Element data;
	private final Map<String, Element> sessions = new ConcurrentHashMap<String, Element>();
	private final SecureRandom random = new SecureRandom();
	private String appServer, tim;
	private HttpServer server;

	public ConnServerStub(File userFile) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(userFile).getDocumentElement();
		appServer = data.getAttribute("appServer");
		tim = data.getAttribute("tim");
	}

	public static void main(String[] args) throws Exception {
		ConnServerStub stub = new ConnServerStub(new File(args.length > 0 ? args[0] : "stubs/connserver.xml"));
		if (args.length > 3) {
			stub.appServer = args[2];
			stub.tim = args[3];
		}
		stub.start(new InetSocketAddress(InetAddress.getByName("localhost"), args.length > 1 ? Integer.parseInt(args[1]) : 9000));
	}

	/** Starts serving; returns the port. */
	public int start(InetSocketAddress address) throws IOException {
		server = HttpServer.create(address, 0);
		server.createContext("/", this::handle);
		server.start();
		logger.info("Connection server stand-in listening on " + server.getAddress());
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String call = path.contains("/cs/rest/") ? path.substring(path.indexOf("/cs/rest/") + 9) : path;
		Element user = sessions.get(cookie(exchange));
		logger.info(exchange.getRequestMethod() + " " + path + (user != null ? " (" + user.getAttribute("name") + ")" : ""));
		switch (call) {
		case "ping":
			json(exchange, 200, new JSONObject().put("message", "PONG"));
			break;
		case "user/login":
			login(exchange);
			break;
		case "user/assignment":
			if (user == null) {
				reply(exchange, 401, "application/xml", "<Error><code></code><message>Not signed in</message></Error>");
			} else {
				reply(exchange, 200, "application/xml", assignment(user, exchange.getRequestHeaders().getFirst(COOKIE + "-UserAgent")));
			}
			break;
		case "user/session":
			reply(exchange, user != null ? 200 : 401, null, null);
			break;
		case "user/logout":
			reply(exchange, sessions.remove(cookie(exchange)) != null ? 204 : 401, null, null);
			break;
		case "user/resetpw":
			String name = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).optString("username");
			if (find(name) == null) {
				json(exchange, 404, new JSONObject().put("message", "Unknown user: " + name));
			} else {
				logger.info("Password reset sent to " + name);
				reply(exchange, 204, null, null);
			}
			break;
		default:
			json(exchange, 404, new JSONObject().put("message", "Not found: " + path));
		}
	}

	/** Checks "Basic base64(user:md5(password))" against the user file; opens a session for the user. */
	private void login(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String[] given = auth == null ? new String[0] : new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic ", "")), UTF_8).split(":", 2);
		Element user = given.length == 2 ? find(given[0]) : null;
		if (user == null || !md5(user.getAttribute("password")).equals(given[1])) {
			logger.info("Login refused: " + (given.length > 0 ? given[0] : ""));
			json(exchange, 401, new JSONObject().put("message", "Invalid user name or password"));
			return;
		}
		byte[] id = new byte[16];
		random.nextBytes(id);
		String session = HexFormat.of().formatHex(id);
		sessions.put(session, user);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
		json(exchange, 200, new JSONObject().put("modes", new JSONArray(user.getAttribute("modes").split(" "))));
	}

	/** The clientProvisioning of the user: its application server and account; the TIM address for Dispatch. */
	private String assignment(Element user, String userAgent) throws IOException {
		String[] app = appServer.split(":");
		StringBuilder xml = new StringBuilder("<clientProvisioning><iws>");
		xml.append("<host>").append(app[0]).append("</host><ip>").append(InetAddress.getByName(app[0]).getHostAddress()).append("</ip>");
		xml.append("<port>").append(app[1]).append("</port><username>").append(user.getAttribute("appUser"));
		xml.append("</username><password>").append(user.getAttribute("appPassword")).append("</password><ivnic>");
		xml.append(user.getAttribute("ivnic")).append("</ivnic></iws><client-config>");
		if (String.valueOf(userAgent).contains("Dispatch")) {
			xml.append("<atCommandMode><key>tim</key><value>").append(tim).append("</value></atCommandMode>");
		}
		return xml.append("</client-config></clientProvisioning>").toString();
	}

	private Element find(String name) {
		NodeList users = data.getElementsByTagName("User");
		for (int i = 0; i < users.getLength(); i++) {
			if (((Element) users.item(i)).getAttribute("name").equals(name)) {
				return (Element) users.item(i);
			}
		}
		return null;
	}

	/** The session id of the request's cookie (a cookie handler in the client may add its own cookie headers). */
	private static String cookie(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				if (cookie.trim().startsWith(COOKIE + "=")) {
					return cookie.trim().substring(COOKIE.length() + 1);
				}
			}
		}
		return "";
	}

	private static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void json(HttpExchange exchange, int code, JSONObject body) throws IOException {
		reply(exchange, code, "application/json", body.toString());
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
		if (type != null) {
			exchange.getResponseHeaders().add("Content-Type", type);
		}
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
