/*
 * Shares files by copying them into per-incident folders under a fixed FTP root on the local disk,
 * removes them again, and downloads from an FTP server through the com.cqs.ftp library. For
 * downloads, callers connect to get a logged-in session, move into the incident folder with cdUpTo
 * or cd, call download, then disconnect. Each of these steps turns a nonzero library result into
 * an IOException. setCredentials and setTransferMonitor only affect connect and download calls
 * made after them. Paths built for sharing and unsharing are checked against the root before any
 * file is written or deleted.
 */
package net.rendara.ims.client.dndfilelist;

import com.cqs.ftp.FTP;
import com.cqs.ftp.TransferMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleFTPClient {
	
	private static final String FTP_ROOT_NAME = "/var/ftp";	
	/**
	 * Default login used by connect until setCredentials replaces it.
	 */
	private String ftpUser = "ftp";
	private String ftpPassword = "ftp";
	private TransferMonitor transferMonitor = null;
	
	
	private static Log log = LogFactory.getLog(SimpleFTPClient.class);
	
	/**
	 * Always returns 0.
	 */
	public int setCredentials(String ftpUser, String ftpPassword) {
		this.ftpUser = ftpUser;
		this.ftpPassword= ftpPassword;
		return 0;
	}
	
	public void setTransferMonitor(TransferMonitor transferMonitor){
		this.transferMonitor = transferMonitor;
	}
		
	public void shareFile(File file, String srcIwsAndAgency, String incidentName, String fileName) throws IOException {
		
		log.trace("ShareFile - sharing file " + file + " for incident " + incidentName);
		File folder = new File(FTP_ROOT_NAME );
		
		// create incident folder
		srcIwsAndAgency = srcIwsAndAgency.replace(":", System.getProperty("file.separator"));
		// Colons in the source name become directory levels; for example, "a:b" with incident
		// "fire" gives a/b/fire under the root.
		String incidentPath = srcIwsAndAgency + System.getProperty("file.separator") + incidentName;
		File root = folder;
		folder = new File(folder, incidentPath);
		// Refuses names that would leave the root, such as an incident name of "../../etc".
		if(!isWithin(root, folder)) {
			throw new IOException("Incident folder \"" + folder + "\" is outside of " + FTP_ROOT_NAME);
		}
		if(folder.mkdirs()) {
			log.trace("SimpleFTPClient::ShareFile() - Created incident folder \"" + folder + "\"");
		} else {
			log.trace("SimpleFTPClient::ShareFile() - Incident folder \"" + folder + "\" exists");
		}
		// copy file to ftproot
		File newFile = new File(folder, file.getName());
		//blow away file if it exists already.
		if(newFile.exists()) {
			// An existing copy is deleted first so the new copy replaces it.
			log.trace("SimpleFTPClient::ShareFile() - File \"" + newFile + "\" exists, deleting it...");
			newFile.delete();
		}
		copyFile(file, newFile);
	}

	public void unshareFile(String incidentName, String fileName) {
		File folder = new File(FTP_ROOT_NAME );
		File file = new File(folder, fileName);
		log.trace("Unsharing file \"" + file + "\"");
		try {
			File parent = file.getParentFile();
			// The file name may contain subfolders, but its parent must resolve to the root or a
			// folder inside it; otherwise nothing is deleted.
			if(parent == null || !isWithin(folder, parent)) {
				log.error("File \"" + file + "\" is outside of " + FTP_ROOT_NAME + ", not deleting it");
				return;
			}
		} catch (IOException e) {
			log.error("Failed to resolve path of file \"" + file + "\"", e);
			return;
		}
		if(file.exists()) {
			file.delete();
		}

	}

	private static boolean isWithin(File root, File candidate) throws IOException {
		String rootPath = root.getCanonicalPath();
		String path = candidate.getCanonicalPath();
		// Appending a trailing separator stops "/var/ftpx" from counting as inside "/var/ftp". The
		// ".." parts are resolved by getCanonicalPath before the comparison.
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		return path.equals(rootPath) || path.startsWith(prefix);
	}
	
	public void copyFile(File src, File dest) throws FileNotFoundException, IOException {
		try {
			FileOutputStream out = new FileOutputStream(dest);
			FileInputStream in = new FileInputStream(src);
			//read buffer
			byte[] bytes = new byte[4096];
			int i = 0;
			// Copies in 4096-byte chunks until read returns -1; both kinds of failure are logged
			// and rethrown to the caller.
			while ((i = in.read(bytes)) != -1) {
				out.write(bytes, 0, i);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			log.error("Failed to create streams for copying - files not found");
			e.printStackTrace();
			throw e;
		} catch (IOException e) {			
			log.error("Failed to copy file " + src + " to " + dest);
			e.printStackTrace();
			throw e;
		}	 
	}
	
	public FTP connect(String host, int port) throws IOException {
		FTP ftp = new FTP(host, port);
		ftp.setMode(0);
		ftp.setTransfer(1);
	
		// The library signals success with 0; any other value from connect or login becomes an
		// IOException.
		if(0 != ftp.connect()) {
			throw new IOException("Failed to connect to server " + host + ":" + port);
		}
		
		if(0 != ftp.login(ftpUser, ftpPassword)) {
			throw new IOException("Login with user " + ftpUser + " failed"); 
		}
		
		return ftp;
	}
	
	public void download(FTP ftp, String filename, String destFilename) throws IOException {				
		log.trace("SimpleFTPClient::download() -> downloading: remote \"" + filename + "\", local -> \""+destFilename +"\" ...");
		if(0 != ftp.download(transferMonitor, filename, destFilename)) {				
			// lastCode holds the server's reply code. 221 and 550 are standard FTP replies for a
			// closing connection and an unavailable file.
			switch(ftp.lastCode()) {
				case 221:
					throw new IOException("Download Disconnected");				
				case 550:
					throw new IOException("File \"" + filename + "\" not found in server");
				default:
					throw new IOException("Download \"" + filename + "\" disconnected from server");
			}		
		}		
		log.trace("SimpleFTPClient::download() -> remote \"" + filename + "\", local -> \""+destFilename +"\" - successful");
	}	
	
	public void cd(FTP ftp, String dir) throws IOException {				
		log.trace("SimpleFTPClient::cd() -> " + dir);
		if(0 != ftp.cd(dir)) {				
			switch(ftp.lastCode()) {
				case 221:
					throw new IOException("Download Disconnected");				
				case 550:
					throw new IOException("dir \"" + dir + "\" not found in server");
				default:
					throw new IOException("cd \"" + dir + "\" disconnected from server");
			}		
		}			
		log.trace("SimpleFTPClient::cd(\"" + dir + "\") - successful");
	}	
	
	public void disconnect(FTP ftp) throws IOException {
		if(0 != ftp.disconnect()) {
			throw new IOException("Disconnect from server failed");
		}
	}

	/**
	 * Changes directory one folder at a time along the elements of incidentPath.
	 */
	public void cdUpTo(FTP ftp, String incidentPath) throws IOException {
		// Each path element becomes one cd, so "a/b/fire" gives cd a, cd b, cd fire. Empty
		// elements from leading or doubled separators are skipped.
		StringTokenizer tok = new StringTokenizer(incidentPath, System.getProperty("file.separator"));
		while(tok.hasMoreTokens()) {
			String folder = tok.nextToken();
			cd(ftp, folder);				
		}		
	}	
}
