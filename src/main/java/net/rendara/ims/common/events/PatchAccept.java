/*
 * Subclass of PatchEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchAccept extends PatchEvent {

	public PatchAccept(Object source) {
		super(source);
	}

}
