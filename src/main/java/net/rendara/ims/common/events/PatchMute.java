/*
 * Patch event that also carries a mute flag, which is false until setMute is called.
 */
package net.rendara.ims.common.events;

public class PatchMute extends PatchEvent {

	
	boolean isMuted;
	
	public PatchMute(Object source){
		super(source);
	}
	
	public void setMute(boolean muteSetting) {
		this.isMuted = muteSetting;
	}
	
	public boolean isMuted() {
		return isMuted;
	}
	
}
