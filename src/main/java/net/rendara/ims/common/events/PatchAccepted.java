/*
 * Subclass of EndPointEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchAccepted extends EndPointEvent {

	public PatchAccepted(Object source) {
		super(source);
	}

}
