/*
 * Callback receiving error and informational text messages from a SIP session.
 */
package net.dalnovan.ims.client.common.sip;

public interface MessageProcessor {

	
	public void processError(String msg);
	public void processInfo(String info);
	
	
}
