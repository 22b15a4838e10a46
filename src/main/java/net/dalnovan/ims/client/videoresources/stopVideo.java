/*
 * Runs stopshare.bat from the scripts path through cmd.exe on a SwingWorker background thread, so
 * the caller is not blocked while the script runs. The script path is wrapped in double quotes.
 * The worker reads the merged output to end of stream and keeps the lines in a local list that is
 * then dropped.
 */
package net.dalnovan.ims.client.videoresources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class stopVideo {
	
	private static Log logger = LogFactory.getLog(stopVideo.class);
	ProcessBuilder pb = null;
	String deviceName;
	
	// runs the stop script in the background
	public boolean stopVideo(){
		try {
			SwingWorker worker = new SwingWorker(){

				@Override
				protected Object doInBackground() throws Exception {
					SysResourceManager sysMgr = SysResourceManager.getInstance();				
					
					logger.info("cmd.exe/C "+"\""+sysMgr.getScriptsPath() + "stopshare.bat\"");
					ProcessBuilder pb = new ProcessBuilder("cmd.exe","/C ",
							"\""+sysMgr.getScriptsPath() + "stopshare.bat\"");
							
					for(String cmd : pb.command())
						logger.info(cmd);
					pb.redirectErrorStream(true);		
					Process p = pb.start();

					InputStream is = p.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));	
					ArrayList<String> list = new ArrayList<String>();
					for (String line = br.readLine(); line != null; line = br.readLine()) {
						list.add(line);
					}
					return null;
				}				
			};
			// execute returns at once, so an exception thrown inside doInBackground is not caught
			// by this try block.
			worker.execute();
			
		} catch (Exception e) {			
			logger.error("",e);
			return false;
		}
		return false;
	}
}
