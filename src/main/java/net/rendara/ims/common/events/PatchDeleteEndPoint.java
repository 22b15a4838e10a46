/*
 * Subclass of IwsEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchDeleteEndPoint extends IwsEvent{

	public PatchDeleteEndPoint(Object source) {
		super(source);
	}

}
