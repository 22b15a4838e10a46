/*
 * Subclass of ChannelEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchAddChannel extends ChannelEvent{

	
	public PatchAddChannel(Object source) {
		super(source);
	}

	

}
