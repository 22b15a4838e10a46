/*
 * Stand-in for the IWS application, the workstation software that the legacy client's IwsEventService connects
 * to over TCP (-DappHost, -DappPort, default localhost:9001) with "IMSGUI/1.0" lines. The real one is not part
 * of this project. This one is shared by the clients that connect to it: it answers "HELLO_APP" with
 * "WELCOME_GUI <workstation URI>" (the URIs given on the command line, one to each connection in the order they
 * come), hands each "PATCH_..." line unchanged to the other connected clients, and each "MESSAGE <patch URI>
 * <text>" line too, as "MESSAGE <sender's workstation URI> <patch URI> <text>", the way IwsEventService reads it.
 * A line typed on its console (e.g. "PATCH_ADD PATCH/Metro:Dispatch1/Fire:radio", "PATCH_MUTE <patch URI> on",
 * "PATCH_DELETE <patch URI>") goes to all connected clients, as the IWS application's own events.
 *
 * Run: java net.rendara.stubs.appserver.ImsGuiStub [port, default 9001]
 *      [workstation URI ..., default IWS/FairfaxPD/dispatch IWS/ArlingtonFD/dispatch]
 */
package net.rendara.stubs.appserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImsGuiStub {
	private static Log logger = LogFactory.getLog(ImsGuiStub.class);
	private static final String PROTOCOL = "IMSGUI/1.0 ";

	private final List<String> workstations;
	/** the connected clients */
	private final Set<Writer> clients = ConcurrentHashMap.newKeySet();
	private int connections;

	public ImsGuiStub(List<String> workstations) {
		this.workstations = workstations;
	}

	public static void main(String[] args) throws IOException {
		List<String> workstations = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
				: Arrays.asList("IWS/FairfaxPD/dispatch", "IWS/ArlingtonFD/dispatch");
		ImsGuiStub stub = new ImsGuiStub(workstations);
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9001, 50, InetAddress.getByName("localhost"));
		Thread console = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
			try {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.isBlank()) {
						stub.relay(null, line.startsWith(PROTOCOL) ? line : PROTOCOL + line.trim());
					}
				}
			} catch (IOException e) {
				logger.warn("console: " + e);
			}
		}, "ImsGuiStub-console");
		console.setDaemon(true);
		console.start();
		stub.serve(server);
	}

	/** Accepts clients on the socket, each in its own thread, until the socket is closed. */
	public void serve(ServerSocket server) throws IOException {
		logger.info("IMSGUI stand-in listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket socket = server.accept();
			String workstation = workstations.get(connections++ % workstations.size());
			new Thread(() -> talk(socket, workstation), "ImsGuiStub-" + workstation).start();
		}
	}

	/** The number of clients connected now. */
	public int getClientCount() {
		return clients.size();
	}

	private void talk(Socket socket, String workstation) {
		Writer out = null;
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
			out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
			clients.add(out);
			for (String line; (line = in.readLine()) != null;) {
				logger.info(workstation + ": " + line);
				if (!line.startsWith(PROTOCOL)) {
					continue;
				}
				String command = line.substring(PROTOCOL.length());
				if (command.startsWith("HELLO_APP")) {
					send(out, PROTOCOL + "WELCOME_GUI " + workstation);
				} else if (command.startsWith("PATCH_")) {
					relay(out, line);
				} else if (command.startsWith("MESSAGE ")) {
					relay(out, PROTOCOL + "MESSAGE " + workstation + " " + command.substring("MESSAGE ".length()));
				}
			}
		} catch (IOException e) {
			logger.info(workstation + " gone: " + e);
		} finally {
			if (out != null) {
				clients.remove(out);
			}
		}
	}

	private void relay(Writer from, String line) {
		for (Writer to : clients) {
			if (to != from) {
				send(to, line);
			}
		}
	}

	private void send(Writer out, String line) {
		synchronized (out) {
			try {
				out.write(line + "\r\n");
				out.flush();
			} catch (IOException e) {
				clients.remove(out);
			}
		}
	}
}
