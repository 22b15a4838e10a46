/*
 * Subclass of ChannelEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchDeleteChannel extends ChannelEvent {

	
	public PatchDeleteChannel(Object source) {
		super(source);
	}

}
