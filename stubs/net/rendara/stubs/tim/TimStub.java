/*
 * Stand-in for the TIM (Talk Interface Manager), the talk-group server Dispatch users reach at the address
 * the connection server hands out (TIMcommunicator, TIMEventPoller). The real one is not part of this
 * project. This one keeps talk groups in memory: each request is a JSON object {"COMMAND": .., "ARG": {..}}
 * sent with PUT, each answer {"RES_CODE": n, "RES_TXT": .., "RES_PARAM": ..} where a code of 1000 or more
 * is success (1001 here) and below 1000 an error. Talk-group names travel URL-encoded.
 *
 * Run: java net.rendara.stubs.tim.TimStub [port, default 9950]
 */
package net.rendara.stubs.tim;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TimStub {
	private static Log logger = LogFactory.getLog(TimStub.class);
	private static final int OK = 1001, NOT_FOUND = 404, EXISTS = 409;

	/** A talk group: its type (ADHOC or MANAGED), creator, members (endpoint id to channel) and state. */
	static class TalkGroup {
		String type, creator, incidentId;
		final Map<String, Object> members = new LinkedHashMap<String, Object>();
	}

	private final Map<String, TalkGroup> talkGroups = new LinkedHashMap<String, TalkGroup>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		new TimStub().start(new InetSocketAddress(InetAddress.getByName("localhost"), args.length > 0 ? Integer.parseInt(args[0]) : 9950));
	}

	/** Starts serving; returns the port. */
	public int start(InetSocketAddress address) throws IOException {
		server = HttpServer.create(address, 0);
		server.createContext("/", this::handle);
		server.start();
		logger.info("TIM stand-in listening on " + server.getAddress());
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
		JSONObject response;
		synchronized (this) {
			response = answer(request.getString("COMMAND"), request.optJSONObject("ARG", new JSONObject()));
		}
		logger.info(request + " -> " + response);
		byte[] body = response.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String command, JSONObject arg) {
		String name = URLDecoder.decode(arg.optString("TG"), UTF_8);
		String id = arg.optString("ID", arg.optString("CT"));
		TalkGroup tg = talkGroups.get(name);
		if (command.equals("CRT_TG")) {
			if (tg != null) {
				return result(EXISTS, "Talk group exists: " + name, null);
			}
			tg = new TalkGroup();
			tg.type = arg.getString("TP");
			tg.creator = id;
			talkGroups.put(name, tg);
			return result(OK, "Talk group created", null);
		}
		if (command.startsWith("LIST_") && !command.equals("LIST_MEM") && !command.equals("LIST_TGMD")) {
			return list(command, id);
		}
		if (tg == null) {
			return result(NOT_FOUND, "No talk group: " + name, null);
		}
		switch (command) {
		case "DEL_TG":
			talkGroups.remove(name);
			return result(OK, "Talk group deleted", new JSONArray().put(encode(name)));
		case "LIST_MEM":
			JSONArray members = new JSONArray();
			for (Map.Entry<String, Object> member : tg.members.entrySet()) {
				members.put(new JSONObject().put("EP_ID", member.getKey()).put("CH", member.getValue()));
			}
			return result(OK, "Members", members);
		case "LIST_TGMD":
			return result(OK, "Talk group", new JSONObject().put("Type", tg.type).put("Creator", tg.creator)
					.put("Active", tg.incidentId != null ? "YES" : "NO"));
		case "ADD_MEM":
			tg.members.put(id, arg.opt("CH") != null ? arg.get("CH") : JSONObject.NULL);
			return result(OK, "Member added", null);
		case "DEL_MEM":
			return tg.members.remove(id) != null ? result(OK, "Member removed", null) : result(NOT_FOUND, "Not a member: " + id, null);
		case "TG_ONL2":
			// the incident the talk group is online in
			tg.incidentId = "tg:" + name;
			return result(OK, "Talk group online", null);
		case "TG_OFL2":
			tg.incidentId = null;
			return result(OK, "Talk group offline", null);
		default:
			return result(NOT_FOUND, "Unknown command: " + command, null);
		}
	}

	/** LIST_ALLTG: all talk groups; LIST_CTG and LIST_EPTG: those of an endpoint; LIST_EPMD: its counts. */
	private JSONObject list(String command, String id) {
		JSONArray names = new JSONArray();
		JSONObject counts = new JSONObject().put("EP_CHANNELS", JSONObject.NULL);
		for (String state : new String[] { "ADHOC_ACTIVE", "ADHOC_INACTIVE", "MANAGED_ACTIVE", "MANAGED_INACTIVE" }) {
			counts.put(state, 0);
		}
		for (Map.Entry<String, TalkGroup> entry : talkGroups.entrySet()) {
			TalkGroup tg = entry.getValue();
			if (command.equals("LIST_ALLTG")) {
				names.put(encode(entry.getKey()));
			} else if (tg.members.containsKey(id)) {
				names.put(command.equals("LIST_EPTG")
						? new JSONArray().put(encode(entry.getKey())).put(tg.incidentId != null ? tg.incidentId : "NULL")
						: encode(entry.getKey()));
				counts.increment(tg.type + (tg.incidentId != null ? "_ACTIVE" : "_INACTIVE"));
			}
		}
		if (command.equals("LIST_EPMD")) {
			return result(OK, "Endpoint", counts);
		}
		return command.equals("LIST_ALLTG") || command.equals("LIST_CTG") || command.equals("LIST_EPTG")
				? result(OK, "Talk groups", names) : result(NOT_FOUND, "Unknown command: " + command, null);
	}

	private static String encode(String name) {
		return URLEncoder.encode(name, UTF_8);
	}

	private static JSONObject result(int code, String text, Object param) {
		return new JSONObject().put("RES_CODE", code).put("RES_TXT", text).put("RES_PARAM", param != null ? param : JSONObject.NULL);
	}
}
