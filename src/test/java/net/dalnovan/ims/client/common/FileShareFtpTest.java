package net.dalnovan.ims.client.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cqs.ftp.FTP;

import net.rendara.ims.client.dndfilelist.SimpleFTPClient;
import net.rendara.stubs.ftp.FtpServerStub;

/** File sharing through the client's FTP clients against the FTP server started on a free loopback port. */
public class FileShareFtpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private int port;
	private File root;
	private byte[] bytes = new byte[300000];

	@Before
	public void startServer() throws Exception {
		// The port is only known to be free at this moment; the server binds it after the probe
		// socket has closed.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		root = tmp.newFolder("ftp");
		server = FtpServerStub.start(port, root, new File("stubs/ftp"));
		// Seeded with 9, so every run transfers the same 300000 bytes.
		new java.util.Random(9).nextBytes(bytes);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The dropzone: a file goes up over FTPS into the user's home and comes back with the same bytes. */
	@Test
	public void dropzoneUploadAndDownload() throws Exception {
		File share = tmp.newFile("map.png");
		Files.write(share.toPath(), bytes);
		// The user comes from the URL and the password is passed separately; alice's uploads land
		// in root/alice.
		MLFTPClient client = new MLFTPClient(new URL("ftp://alice@localhost:" + port), "alice-pw");
		assertEquals(Boolean.TRUE, run(client, true, share.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(root, "alice/map.png").toPath()));

		File download = new File(tmp.newFolder("down"), "map.png");
		assertEquals(Boolean.TRUE, run(client, false, download.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(download.toPath()));
	}

	@Test
	public void dropzoneRefusesWrongPassword() throws Exception {
		try {
			new MLFTPClient(new URL("ftp://alice@localhost:" + port), "bob-pw").connect();
			fail();
		} catch (IOException e) {
			// The exact message is asserted, so changing the client's wording breaks this test.
			assertEquals("Unable to login with provided username and password", e.getMessage());
		}
	}

	/** The legacy download of a file shared under agency/iws/incident, and the failure once the server is down. */
	@Test
	public void legacyDownloadThenServerStopped() throws Exception {
		// The directory names contain a space ("Route 50") and must survive cdUpTo.
		File shared = new File(root, "Fairfax/iws-1/Route 50/plan.pdf");
		shared.getParentFile().mkdirs();
		Files.write(shared.toPath(), bytes);
		SimpleFTPClient client = new SimpleFTPClient();
		FTP ftp = client.connect("localhost", port);
		client.cdUpTo(ftp, "Fairfax/iws-1/Route 50");
		File download = new File(tmp.getRoot(), "plan.pdf");
		client.download(ftp, "plan.pdf", download.getPath());
		client.disconnect(ftp);
		assertArrayEquals(bytes, Files.readAllBytes(download.toPath()));

		// Stopped inside the test; the @After method stops it again.
		server.stop();
		try {
			client.connect("localhost", port);
			fail();
		} catch (IOException e) {
			// Compared with startsWith, since text may follow the host and port.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to connect to server localhost:" + port));
		}
	}

	/** Sends or retrieves a file through the client's process, and returns the result its exit listener gets. */
	private static Object run(MLFTPClient client, boolean send, String path) throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<Object>();
		if (send) {
			client.sendFile(path, p -> result.complete(p.getResult()), null);
		} else {
			client.retrieveFile(path, p -> result.complete(p.getResult()), null);
		}
		// Waits for the exit listener; if it is never called, get throws TimeoutException after 20
		// s.
		return result.get(20, TimeUnit.SECONDS);
	}
}
