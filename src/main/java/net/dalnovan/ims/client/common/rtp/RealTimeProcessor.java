/*
 * Contract for a media processor that starts, pauses, stops and reloads input.
 */
package net.dalnovan.ims.client.common.rtp;

public interface RealTimeProcessor {

	public boolean start();
	public boolean pause();
	public boolean stop();
	
	public void reloadInput();
}
