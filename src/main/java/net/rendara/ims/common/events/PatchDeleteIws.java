/*
 * Subclass of IwsEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchDeleteIws extends IwsEvent{

	public PatchDeleteIws(Object source) {
		super(source);
	}

}
