/*
 * Channel event holding a video on/off flag, set at construction, and an ActionState that stays
 * null until setState is called.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.ui.constants.ActionState;

public class VideoEvent extends ChannelEvent {

	private boolean isOn;
	private ActionState state;

	public VideoEvent(Object source, boolean isOn) {
		super(source);
		this.isOn = isOn;
	}
	
	public boolean isOn() {
		return isOn;
	}
	
	public void setIsOn(boolean isOn) {
		this.isOn = isOn;
	}

	public ActionState getState() {
		return state;
	}

	public void setState(ActionState state) {
		this.state = state;
	}
}
