/*
 * Subclass of EndPointEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class AudioOn extends EndPointEvent{

	public AudioOn(Object source) {
		super(source);
	}

}
