/*
 * Moves files to and from an FTPS server, using the host, port and user name from a URL plus a
 * separate password. sendFile and retrieveFile wrap the transfer in a ListenableProcess, hand it
 * to ProcessManager and return its id, and the given ExitListener and CopyStreamListener follow
 * progress and completion. connect builds a new FTPSClient each time, and the ftps, isConnected,
 * in and out fields are shared by every call on the instance. The listing methods and retrieveFile
 * reuse an open connection and disconnect only when they opened it themselves, while abort closes
 * whichever transfer stream is current.
 */
package net.dalnovan.ims.client.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.dalnovan.ims.client.common.process.AbstractProcess;
import net.dalnovan.ims.client.common.process.ExitListener;
import net.dalnovan.ims.client.common.process.ListenableProcess;
import net.dalnovan.ims.client.common.process.ProcessManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamListener;

public final class MLFTPClient {

   private static Log logger = LogFactory.getLog(MLFTPClient.class);

   private FTPSClient ftps;
   private String password;
   private URL url;
   private boolean isConnected;
   private final String TEMP_EXT = ".tmp";
   private OutputStream out;
   private InputStream in;
   public static final long KB = 1024l;

   public MLFTPClient(URL url, String password) {
      this.url = url;
      this.password = password;

   }

   /**
    * Always opens a new session through connect, which replaces ftps, and disconnects in the
    * finally block. connect either returns true or throws IOException.
    */
   public Long sendFile(final String filePath, final ExitListener exitListener,
         final CopyStreamListener cpListener) throws IOException {

      ListenableProcess<Boolean> p = new AbstractProcess<Boolean>() {
         @Override
         protected Boolean execute() throws Exception {
            boolean connectedBefore = false;
            boolean ret = false;
            ret = connect();
            if (!ret) {
               return ret;
            }
            ftps.setCopyStreamListener(cpListener);
            File file = new File(filePath);
            in = null;

            try {
               in = new FileInputStream(file);
               // The remote name is the base name only, stored in the server's current directory.
               // For example, "/tmp/a/report.pdf" is uploaded as "report.pdf".
               ret = ftps.storeFile(file.getName(), in);
            } finally {
               if (in != null) {
                  in.close();
               }
               in = null;
               disConnect();
            }
            return ret;
         }
      };

      ProcessManager procMgr = ProcessManager.getInstance();
      p.addExitListener(exitListener);
      Long id = procMgr.addProcessAndExecute(p);
      return id;
   }

   /**
    * Downloads the file with the same base name into filePath + ".tmp", then moves it over the
    * target. For example, "/data/map.png" is written first to "/data/map.png.tmp" and then renamed
    * to "/data/map.png".
    */
   public Long retrieveFile(final String filePath, final ExitListener exitListener,
         final CopyStreamListener cpListener) throws IOException {


      ListenableProcess<Boolean> p = new AbstractProcess<Boolean>() {

         @Override
         protected Boolean execute() throws Exception {
            boolean connectedBefore = false;
            boolean ret = false;
            if (!isConnected()) {
               ret = connect();
            } else {
               connectedBefore = true;
            }
            ftps.setCopyStreamListener(cpListener);
            File file = new File(filePath);
            File tempFile = new File(filePath + TEMP_EXT);
            out = null;
            try {
               out = new FileOutputStream(tempFile);
               ret = ftps.retrieveFile(file.getName(), out);
               if (ret) {
                  // The old file is deleted and the stream closed before renaming, because
                  // File.renameTo can fail on some platforms while the target exists or the source
                  // is still open.
                  if (file.exists()) {
                     file.delete();
                  }
                  out.close();
                  ret = tempFile.renameTo(file);
               }
            } finally {
               // FileOutputStream.close has no effect a second time. After a successful rename the
               // temp file no longer exists, so deleting it here only removes a failed or partial
               // download.
               if (out != null) {
                  out.close();
               }
               if (tempFile.exists()) {
                  tempFile.delete();
               }
               out = null;
            }


            // Tears down the session only if this process opened it, so a connection the caller
            // already had stays open.
            if (!connectedBefore) {
               disConnect();
            }

            return ret;
         }
      };

      ProcessManager procMgr = ProcessManager.getInstance();
      p.addExitListener(exitListener);
      Long id = procMgr.addProcessAndExecute(p);
      return id;
   }

   /**
    * Returns the server's listing of filePath. Connecting here either succeeds or throws, so an
    * ignored return value loses nothing.
    */
   public FTPFile[] listDir(String filePath) throws IOException {
      boolean connectedBefore = false;
      FTPFile[] ret = null;
      if (!isConnected()) {
         connect();
      } else {
         connectedBefore = true;
      }
      ret = ftps.listFiles(filePath);
      if (!connectedBefore) {
         disConnect();
      }
      return ret;
   }

   public FTPFile listFile(String filePath) throws IOException {
      boolean connectedBefore = false;
      FTPFile[] ret = null;

      if (!isConnected()) {
         connect();
      } else {
         connectedBefore = true;
      }

      ret = ftps.listFiles(filePath);

      if (!connectedBefore) {
         disConnect();
      }
      // Returns the first entry, or null when the listing is null or empty.
      if (ret != null && ret.length > 0) {
         return ret[0];
      }
      return null;
   }

   public boolean connect() throws IOException {
      boolean ret = false;
      // The second argument, false, selects explicit mode: the session starts in plain text and
      // TLS is negotiated after connecting.
      ftps = new FTPSClient("ssl", false);
      config();
      // URL.getPort returns -1 when the URL has no explicit port.
      ftps.connect(url.getHost(), url.getPort());
      int reply = ftps.getReplyCode();
      if (!FTPReply.isPositiveCompletion(reply)) {
         ftps.disconnect();
         String msg = "FTP server refused connection";
         logger.error(msg);
         throw new IOException(msg);
      }

      // PBSZ 0 has to come before PROT P, which switches data connections to private (encrypted)
      // mode.
      ftps.execPBSZ(0);
      ftps.execPROT("P");
      ret = login();
      if (!ret) {
         String msg = "Unable to login with provided username and password";
         logger.error(msg);
         throw new IOException(msg);
      }

      // Passive mode makes the client open the data connections. Binary type stops line endings
      // from being translated, so files arrive byte for byte.
      ftps.enterLocalPassiveMode();
      ftps.setFileType(FTP.BINARY_FILE_TYPE);
      // isConnected becomes true only after the connection, protection setup and login have all
      // succeeded.
      isConnected = ret;
      return ret;
   }

   /**
    * Closing the active stream makes the running storeFile or retrieveFile call fail with an I/O
    * error, and the process's own finally block then closes the session.
    */
   public boolean abort() throws IOException {
      boolean ret = false;
      if (ftps != null) {
         try {
            if (isConnected()) {
               logger.info("Trying to abort ftp transport");
               if (out != null)
                  out.close();
               if(in != null)
                  in.close();
            }
         } catch (IOException e) {
            logger.warn("", e);
         }
      }
      return ret;
   }

   public void disConnect() {
      if (ftps != null) {
         logout();
         try {
            ftps.disconnect();
         } catch (IOException e) {
            logger.warn("", e);
         }
         // The flag is cleared even if disconnect failed, but the ftps reference is kept.
         isConnected = false;
      }
   }

   public boolean isConnected() {
      return isConnected;
   }

   private boolean login() throws IOException {
      boolean ret = false;
      if (ftps != null) {
         // The login name is the URL's user-info part: a URL with user-info "operator" logs in as
         // "operator".
         ret = ftps.login(url.getUserInfo(), password);
      }
      return ret;
   }

   private void logout() {
      if (ftps != null) {
         try {
            ftps.logout();
         } catch (IOException e) {
            logger.warn("", e);
         }
      }
   }

   private void config() {
      // The listener is attached only if debug logging is on when connect runs.
      if (logger.isDebugEnabled()) {
         ftps.addProtocolCommandListener(new ProtocolCommandListener() {
            String sMessage;

            @Override
            public void protocolReplyReceived(ProtocolCommandEvent event) {
               sMessage = event.getMessage();
               if (sMessage != null) {
                  sMessage = sMessage.trim();
               }
               logger.debug("Server: " + sMessage);
            }

            @Override
            public void protocolCommandSent(ProtocolCommandEvent event) {
               String sMessage = event.getMessage();
               if (sMessage != null) {
                  sMessage = sMessage.trim();
               }
               // Mask the password before it reaches the debug log
               if (sMessage != null && sMessage.startsWith("PASS ")) {
                  // For example, "PASS abc" is logged as "PASS *****".
                  sMessage = sMessage.substring(0, 5) + "*****";
               }
               logger.debug("Client: " + sMessage);
            }
         });
      }

      // Makes listFiles parse server listings as Unix-style ls output.
      FTPClientConfig ftpClientConfig = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
      ftps.configure(ftpClientConfig);

   }

}
