package net.dalnovan.ims.client.videoresources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryVideoDevices {

	private static Log logger = LogFactory.getLog(QueryVideoDevices.class);

	/**
	 * Runs querydevices.bat, which lists the capture devices the way ffmpeg's
	 * "-list_devices true -f dshow" does, and returns the quoted names listed
	 * under "DirectShow video devices" (not the audio ones, not the
	 * "Alternative name" lines).
	 */
	public ArrayList<String> querydevies() {
		ArrayList<String> devices = new ArrayList<String>();
		try {
			SysResourceManager sysMgr = SysResourceManager.getInstance();
			logger.info("cmd.exe/C " + "\"" + sysMgr.getScriptsPath() + "querydevices.bat\"");
			ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/C ", "\"" + sysMgr.getScriptsPath() + "querydevices.bat\"");
			pb.redirectErrorStream(true);
			Process p = pb.start();

			InputStream is = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			boolean video = false;
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (line.length() != 0) {
					logger.debug(line);
					if (line.contains("DirectShow video devices")) {
						video = true;
					} else if (line.contains("DirectShow audio devices")) {
						video = false;
					} else if (video && !line.contains("Alternative name") && line.indexOf('"') < line.lastIndexOf('"')) {
						devices.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
					}
				}
			}
		} catch (IOException e) {
			logger.error("", e);
		}
		logger.info("Video devices: " + devices);
		return devices;
	}
}
