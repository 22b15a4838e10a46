package net.dalnovan.ims.client.videoresources;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/** Runs the launchers of resources/scripts through the cmd.exe stand-in, which must be on PATH (stubs/bin). */
public class startVideoTest {

	@Test
	public void sharesAListedDeviceAndReadsTheSdpOfItsStream() throws Exception {
		List<String> devices = new QueryVideoDevices().querydevies();
		assertTrue(devices.toString(), devices.contains("screen-capture-recorder"));
		// startVideo blocks while the stream runs, so it runs on its own thread inside a
		// FutureTask.
		FutureTask<String> sdp = new FutureTask<String>(() -> new startVideo(null, null).startVideo("screen-capture-recorder", "127.0.0.2"));
		new Thread(sdp).start();
		// the share streams until it is stopped; its SDP is read when it ends
		for (int i = 0; i < 20 && !sdp.isDone(); i++) {
			new stopVideo().stopVideo();
			Thread.sleep(500);
		}
		// The c= line carries the address passed to startVideo.
		assertEquals("v=0\no=- 0 0 IN IP4 127.0.0.1\ns=No Name\nc=IN IP4 127.0.0.2\nt=0 0\na=tool:libavformat 56.11.100\n"
				+ "m=video 9554 RTP/AVP 96\na=rtpmap:96 H264/90000\na=fmtp:96 packetization-mode=1\n", sdp.get(1, SECONDS));
	}
}
