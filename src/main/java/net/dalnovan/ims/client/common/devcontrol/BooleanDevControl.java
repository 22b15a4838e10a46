package net.dalnovan.ims.client.common.devcontrol;

/**
 * An on/off device control of an incident member (a "BinaryCntrl", e.g. the
 * radio monitor); its value is a Boolean.
 */
public class BooleanDevControl extends DeviceControlFactory {

	public BooleanDevControl(DeviceControlType type, String identifier) {
		super(type, identifier);
		setValue(Boolean.FALSE);
	}
}
