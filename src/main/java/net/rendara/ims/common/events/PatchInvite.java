/*
 * Endpoint event type for patch invitations; it adds no fields of its own.
 */
package net.rendara.ims.common.events;

public class PatchInvite extends EndPointEvent {
	
	public PatchInvite(Object source){
		super(source);
	}

}
