/*
 * Declares the minimal contract for an embedded page: run a script and load a URL.
 */
package net.dalnovan.ims.client.common.browser;

public interface BrowserPane {
	
	public boolean executeScript(String script);
	
	public void loadURL(final String url);
	
}
