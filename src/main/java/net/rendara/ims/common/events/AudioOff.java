/*
 * Subclass of EndPointEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class AudioOff extends EndPointEvent {

	public AudioOff(Object source) {
		super(source);
	}

}
