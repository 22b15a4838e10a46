/*
 * Subclass of PatchEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchDelete extends PatchEvent{

	public PatchDelete(Object source) {
		super(source);
	}

}
