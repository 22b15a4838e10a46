/*
 * Patch event for leaving a patch; it carries only the inherited patch fields.
 */
package net.rendara.ims.common.events;

public class PatchLeave extends PatchEvent {

	public PatchLeave(Object source){
		super(source);
	}
}
