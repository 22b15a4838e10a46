/*
 * Patch event for selecting a patch, with nothing beyond the inherited fields.
 */
package net.rendara.ims.common.events;

public class PatchSelect extends PatchEvent {

	public PatchSelect(Object source){
		super(source);
	}
}
