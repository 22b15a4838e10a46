package net.dalnovan.ims.client.common.sip;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.media.rtp.RTPManager;

import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.common.SysConfigurator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Calls Debian's sipp (package sip-tester), running the stubs/sipp/audio-peer.xml scenario on 127.0.0.2:5060. */
public class MLSipClientTest {
	private static ServerSocket appServer;

	@BeforeClass
	public static void startContext() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		// the SIP session binds to the address the client reaches the application server from
		appServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SysConfigurator.getInstance().setConfig("appHost", "127.0.0.1");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(appServer.getLocalPort()));
		AppContext.instance();
	}

	@Test
	public void invitesReceivesThePeersAudioAndSaysBye() throws Exception {
		File messages = File.createTempFile("sipp", ".log");
		messages.deleteOnExit();
		Process peer = new ProcessBuilder("sipp", "-sf", "stubs/sipp/audio-peer.xml", "-i", "127.0.0.2", "-p", "5060", "-m", "1",
				"-timeout", "20", "-nostdin", "-trace_msg", "-message_file", messages.getPath()).redirectOutput(Redirect.DISCARD).start();
		try {
			// Gives sipp time to bind port 5060 before the INVITE is sent.
			Thread.sleep(500);
			MLSipClient client = new MLSipClient();
			assertNotNull(client.parseSipURI("sip:app@127.0.0.2:5060;transport=udp"));
			client.connect();
			// the SDP of the 200 OK sets up the RTP session, which receives the audio the peer streams
			RTPManager rtp = null;
			// The RTP manager stays null until the call is set up. Polls up to about 10 s until at
			// least one packet has been received.
			for (int i = 0; i < 100 && (rtp == null || rtp.getGlobalReceptionStats().getPacketsRecd() == 0); i++) {
				Thread.sleep(100);
				rtp = client.sip.getRtpManager();
			}
			assertNotNull(client.sip.getRxStream());
			assertTrue(rtp.getGlobalReceptionStats().getPacketsRecd() > 0);
			client.close();
			// sipp exits 0 once its one call has gone INVITE, 200, ACK, BYE, 200
			assertTrue(peer.waitFor(10, SECONDS));
			assertEquals(0, peer.exitValue());
			String log = new String(Files.readAllBytes(messages.toPath()));
			// One of the logged messages carried an audio line for port 6000 with payload type 0.
			assertTrue(log, log.contains("m=audio 6000 RTP/AVP 0"));
		} finally {
			// Destroyed in finally, so a failed assertion does not leave sipp holding port 5060.
			peer.destroy();
		}
	}

	@Test
	public void refusesAnAddressThatIsNotSip() {
		assertNull(new MLSipClient().parseSipURI("tel:+15551234"));
	}
}
