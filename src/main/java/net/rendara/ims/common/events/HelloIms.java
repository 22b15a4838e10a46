/*
 * Subclass of SrnEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class HelloIms extends SrnEvent {

	public HelloIms(Object source) {
		super(source);
	}

}
