/*
 * Starts and stops a video share by running startshare.bat and stopshare.bat from the scripts path
 * through cmd.exe, and lists video devices through QueryVideoDevices. A thread can run the start
 * step with the device and destination given to the constructor. startVideo rejects arguments that
 * contain shell metacharacters, runs the script with its error output merged into standard output,
 * and returns the lines that follow an "SDP:" marker in that output.
 */
package net.dalnovan.ims.client.videoresources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class startVideo implements Runnable {

	private static Log logger = LogFactory.getLog(startVideo.class);
	ProcessBuilder pb = null;
	String deviceName;
	String destination;
	public startVideo(String device, String ip){
		deviceName = device;
		destination = ip;
	}

	@Override
	public void run() {
		startVideo(deviceName, destination);
	}
	
	public ArrayList<String> getVideoDevices(){
		QueryVideoDevices queryDevices = new QueryVideoDevices();
		ArrayList<String> devices = new ArrayList<String>();
		devices = queryDevices.querydevies();
		return devices;
	}
	
	public String startVideo(String device, String destination) {
		try {
			logger.info("DEVICE: " + device);
			// If either argument contains &, |, <, >, ^, a double quote, CR or LF, the method
			// returns an empty string without starting a process.
			if (hasShellMeta(device) || hasShellMeta(destination)) {
				logger.info("Device name or destination contains characters that are not allowed");
				return "";
			}
			SysResourceManager sysMgr = SysResourceManager.getInstance();
						
			logger.info("cmd.exe/C "+sysMgr.getScriptsPath() + "startshare.bat " + device + "\" " + destination);
			// Each token is a separate element of the command, so device and destination reach
			// cmd.exe as distinct arguments, with the quote token between them.
			ProcessBuilder pb = new ProcessBuilder("cmd.exe","/C ",sysMgr.getScriptsPath() + "startshare.bat ", device, "\" ", destination);
			pb.redirectErrorStream(true);		
			Process p = pb.start();

			InputStream is = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));			
			String sdp = "";
			int sdpCounter = 0;
			// collect up to nine lines following the "SDP:" marker
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				// Empty lines are neither logged nor counted toward the nine collected lines.
				if (line.length() != 0) {
					logger.info(line);
					if(line.contains("SDP:")){
						// A repeated marker sets the count back to 1 without clearing sdp, so up
						// to nine more lines are appended to the lines already collected.
						sdpCounter = 1;
					}else{
						if(sdpCounter > 0 && sdpCounter <=9){
							sdp += line + "\n";
							sdpCounter++;
						}
					}
				}
			}
			logger.info(sdp.toString());
			return sdp;
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// This is reached only after an IOException, so a caller gets the same empty string as
		// when the script prints no SDP block.
		return "";
	}
	
	public boolean stopVideo(){
		try {
			ProcessBuilder pb = new ProcessBuilder("cmd.exe","/C ",SysResourceManager.getInstance().getScriptsPath() +
					"stopshare.bat ");
			pb.redirectErrorStream(true);		
			Process p = pb.start();

			InputStream is = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));	
			ArrayList<String> list = new ArrayList<String>();
			// Reading to end of stream makes the method wait until the script's output closes
			// before it logs that the share stopped.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				list.add(line);
			} 
			logger.info("Video Share Stopped");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			logger.info(e);
			return false;
		}		
	}

	private static boolean hasShellMeta(String s) {
		// (?s) lets . match line breaks, so a listed character is found anywhere in the string,
		// including after a newline; null counts as having none.
		return s != null && s.matches("(?s).*[&|<>^\"\\r\\n].*");
	}

}
