package net.dalnovan.ims.client.event.handlers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.common.SysConfigurator;

import org.junit.Test;

public class EndpointEventHandlerTest {

	@Test
	public void defineEndpointFromServerReachesTheIwsList() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SysConfigurator.getInstance().setConfig("appHost", "127.0.0.1");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(server.getLocalPort()));
		// connects to the server and starts the event dispatcher
		AppContext context = AppContext.instance();
		Socket socket = server.accept();
		context.getMLService().startService();

		String body = "<Message version=\"1.0\"><DefineEndpoint><EndpointId>IWS/Metro/Desk1</EndpointId>"
				+ "<Type>IWS</Type><Name>Desk%201</Name><Agency>Metro</Agency><IconIndex>1</IconIndex>"
				+ "<Status>up</Status></DefineEndpoint></Message>";
		OutputStream out = socket.getOutputStream();
		out.write(("MLAPI/1.0\nContent-Length: " + body.length() + "\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();

		MLNode node = null;
		for (int i = 0; i < 100 && node == null; i++) {
			Thread.sleep(100);
			node = context.getEpListMgr().getNodeById("IWS/Metro/Desk1", EndpointListTypeEnum.IWS);
		}
		assertNotNull(node);
		assertEquals("Desk 1", node.getName());
		socket.close();
		server.close();
	}
}
