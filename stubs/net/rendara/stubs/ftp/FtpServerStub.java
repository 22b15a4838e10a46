/*
 * Launcher of the FTP server the IWS client shares incident files through: the file dropzone (MLFTPClient,
 * explicit FTPS with AUTH SSL) and the legacy download (SimpleFTPClient, plain FTP). The server is Apache
 * FtpServer; this only starts it on this machine with the users of stubs/ftp/users.properties, whose home
 * directories lie under a root directory, and the self-signed key of stubs/ftp/keystore.p12 (password ftpserver).
 *
 * Run: java net.rendara.stubs.ftp.FtpServerStub [port, default 2121] [root directory, default target/ftp]
 */
package net.rendara.stubs.ftp;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FtpServerStub {
	private static Log logger = LogFactory.getLog(FtpServerStub.class);

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 2121, new File(args.length > 1 ? args[1] : "target/ftp"),
				new File("stubs/ftp"));
	}

	/** Starts the server on localhost:port with the users and key store in dir; homes are created under root. */
	public static FtpServer start(int port, final File root, File dir) throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		listener.setPort(port);
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(new File(dir, "keystore.p12"));
		ssl.setKeystorePassword("ftpserver");
		listener.setSslConfiguration(ssl.createSslConfiguration());
		serverFactory.addListener("default", listener.createListener());

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(new File(dir, "users.properties"));
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		serverFactory.setUserManager(users.createUserManager());
		final NativeFileSystemFactory files = new NativeFileSystemFactory();
		files.setCreateHome(true);
		serverFactory.setFileSystem(user -> {
			BaseUser underRoot = new BaseUser(user);
			underRoot.setHomeDirectory(new File(root, user.getHomeDirectory()).getAbsolutePath());
			return files.createFileSystemView(underRoot);
		});

		FtpServer server = serverFactory.createServer();
		server.start();
		logger.info("FTP server stand-in listening on localhost:" + port + ", root " + root.getAbsolutePath());
		return server;
	}
}
