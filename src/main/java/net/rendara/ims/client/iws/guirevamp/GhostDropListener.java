/*
 * Implementations receive each GhostDropEvent fired on a drop.
 */
package net.rendara.ims.client.iws.guirevamp;

public interface GhostDropListener {

	public void ghostDropped(GhostDropEvent e);
	
}
