/*
 * Checks every five minutes and saves the IWS properties only when setChanged has been called
 * since the last save. The single instance, created by getInstance, starts the background thread
 * in its constructor. That thread persists through AppContext only while the service is started
 * and the application is not shut down, and then clears the flag.
 */
package net.dalnovan.ims.system;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IWSPropertiesAutoSaver {
	
	private static Log logger = LogFactory.getLog(IWSPropertiesAutoSaver.class);
	private static IWSPropertiesAutoSaver instance = null;
	private boolean changed = false;
	private Thread periodicSaver = new Thread(new Runnable() {
		
		@Override
		public void run() {
			while(true) {
				try {
					Thread.sleep(5 * 60 * 1000); // 5 minutes
				} catch (InterruptedException e) {
					logger.error("", e);
				}
				if(isChanged() && AppContext.instance().getMLService().isStarted() && ! AppContext.instance().isShutDown()) {
					AppContext.instance().persistIwsProperties();
					clearChanged();
				}
			}
		}
	}, "IWSPropertiesAutoSaver");
	
	private IWSPropertiesAutoSaver() {
		periodicSaver.start();
	}
	
	public static IWSPropertiesAutoSaver getInstance() {
		if(instance == null) {
			instance = new IWSPropertiesAutoSaver();
		}
		return instance;
	}
	
	public boolean isChanged() {
		return changed;
	}
	
	
	
	public void setChanged() {
		changed = true;		
	}
	
	private void clearChanged() {
		changed = false;
	}

}
