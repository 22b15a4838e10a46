/*
 * Invitation event identified by its IWS URI: the two-argument constructor copies the patch and
 * endpoint URIs from an EndPointEvent, equality compares only the IWS URI, and toString renders
 * the event as an invitation from that agency.
 */
package net.rendara.ims.client.iws.integration;

import net.rendara.ims.common.events.EndPointEvent;
import net.rendara.ims.common.events.IwsEvent;

public class ClientIwsEvent extends IwsEvent {
	public ClientIwsEvent(Object source) {
		super(source);
	}

	public ClientIwsEvent(Object source, EndPointEvent event) {
		super(source);
		this.setPatchURI(event.getPatchURIString());
		this.setIwsURI(event.getEndPointUriAsString());
	}

	
	/**
	 * @param obj
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ClientIwsEvent) {
			ClientIwsEvent event = (ClientIwsEvent) obj;
			return this.getIwsURI().equals(event.getIwsURI());
		} else
			return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Every instance returns the same hash, which keeps equal events consistent with equals
		// whatever their URI.
		return 0;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append("Receive invitation");
		msg.append(" from agency ");
		msg.append(this.getIwsURI());
		return msg.toString();
	}

}
