/*
 * Holds the patch URI, alias and integer secure value shared by events that act on a patch. The
 * URI object starts empty; it is then either filled in place from a string or replaced by a
 * caller's object.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class PatchEvent extends SrnEvent {

	private IwsUri patchURI;
	private String patchAlias;
	private int patchSecure = 0;
	
	public PatchEvent(Object source) {
        super(source);
        patchURI = new IwsUri();
        patchAlias = null;
    }
	
	public IwsUri getPatchURI() {
		return patchURI;
	}
	
	public String getPatchURIString() {
		return patchURI.toString();
	}
	
	public void setPatchURI(String patchURI) {
		try {
			this.patchURI.setUri(patchURI);
		} catch (InvalidURIException ie) {
			// An invalid URI string is printed to standard error and not rethrown, so the caller
			// gets no failure signal.
			ie.printStackTrace();
		}
	}
	
	
	public void setPatchURI(IwsUri patchURI) {
		this.patchURI = patchURI;
	}
	
	
	public String getPatchAlias() {
		return patchAlias;
	}

	public void setPatchAlias(String patchAlias) {
		this.patchAlias = patchAlias;
	}

	public int getPatchSecure() {
		return patchSecure;
	}

	public void setPatchSecure(int patchSecure) {
		this.patchSecure = patchSecure;
	}
}
