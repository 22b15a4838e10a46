/*
 * Subclass of EndPointEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchAlerting extends EndPointEvent {

	public PatchAlerting(Object source) {
		super(source);
	}

}
