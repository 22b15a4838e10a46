package net.dalnovan.ims.client.event.handlers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.app.event.parser.MessageParserProxy;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.stubs.appserver.AppServerStub;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client (AppContext with its DalnovanEventService and handlers) signed in as alice on the
 * application server stand-in; other users connect as a Peer speaking the client's own message format.
 */
public class SignInTest {
	static int port;

	@BeforeClass
	public static void signIn() throws Exception {
		ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = serverSocket.getLocalPort();
		AppServerStub stub = new AppServerStub(new File("stubs/appserver.xml"));
		new Thread(() -> {
			try {
				stub.serve(serverSocket);
			} catch (Exception e) {
			}
		}).start();
		System.setProperty("user", "alice");
		System.setProperty("password", "alice-pw");
		SysConfigurator.getInstance().setConfig("appHost", "localhost");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(port));
		AppContext.instance().getMLService().startService();
		await(() -> AppContext.instance().getIncidentListMgr().getNodeById("inc-route50") != null);
	}

	@Test
	public void signInTransfersEndpointsAndIncidents() {
		AppContext context = AppContext.instance();
		assertEquals("IWS/FairfaxPD/dispatch", context.getLocalIws().getId());
		MLNode bob = context.getEpListMgr().getNodeById("IWS/ArlingtonFD/dispatch", EndpointListTypeEnum.IWS);
		assertEquals("Arlington Fire Dispatch", bob.getName());
		assertNotNull(context.getEpListMgr().getNodeById("CHAN/FairfaxPD/tac1", EndpointListTypeEnum.RESOURCE));
		IncidentMLNode incident = (IncidentMLNode) context.getIncidentListMgr().getNodeById("inc-route50");
		assertEquals("Route 50 pile-up", incident.getName());
		assertEquals(2, incident.getChildren().size());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Peer peer = new Peer("bob", "not-bob-pw");
		MLEvent answer = peer.next();
		assertEquals(EventType.DISCONNECT, answer.getEventType());
		assertEquals("Invalid user name or password", answer.getProperty("Cause"));
	}

	/** Waits up to 10 s for the condition. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/** Another user's client: signs in with the challenge digest the client computes (GuiUtils.md5Encode). */
	static class Peer {
		final Socket socket;
		final BufferedReader in;
		final Writer out;
		final MessageParserProxy parser = new MessageParserProxy();

		Peer(String user, String password) throws Exception {
			socket = new Socket("localhost", port);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new OutputStreamWriter(socket.getOutputStream());
			MLEventImpl connect = new MLEventImpl(EventType.CONNECT);
			connect.setProperty("Username", user);
			send(connect);
			MLEventImpl response = new MLEventImpl(EventType.CHALLENGE_RESPONSE);
			response.setProperty("Response", GuiUtils.md5Encode(user + ":" + next().getProperty("Nonce") + ":" + password));
			send(response);
		}

		void send(MLEvent event) throws Exception {
			out.write(parser.toEventMessage(List.of(event)));
			out.flush();
		}

		/** The next event from the server, read as DalnovanEventService reads it. */
		MLEvent next() throws Exception {
			String line;
			while ((line = in.readLine().trim()).isEmpty()) {
			}
			parser.setParserClass(line);
			int length = Integer.parseInt(in.readLine().replaceAll("[^0-9]", ""));
			StringBuilder body = new StringBuilder();
			while (length > 0) {
				line = in.readLine().trim();
				body.append(line);
				length -= line.getBytes().length;
			}
			return parser.toEventObjects(body.toString()).get(0);
		}

		/** Skips events up to the first of the given type. */
		MLEvent next(EventType type) throws Exception {
			MLEvent event;
			while ((event = next()).getEventType() != type) {
			}
			return event;
		}
	}
}
