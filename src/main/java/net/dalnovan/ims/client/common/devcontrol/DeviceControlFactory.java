/*
 * Base IDeviceControl implementation holding a control's type, identifier, untyped value and
 * description, with newInstance as a static factory that picks the concrete class from the type;
 * subclasses pass type and identifier through the protected constructor.
 */
package net.dalnovan.ims.client.common.devcontrol;

public abstract class DeviceControlFactory implements IDeviceControl {
	private DeviceControlType controlType;
	private Object primaryValue;
	private String description;
	private String identifier;

	protected DeviceControlFactory(DeviceControlType type, String identifier) {
		this.controlType = type;
		this.identifier = identifier;
	}

	public static IDeviceControl newInstance(DeviceControlType type, String identifier) {
		IDeviceControl ret = null;
		// Only BOOLEAN produces an instance; every other type, and null, returns null, so callers
		// must check the result.
		if (DeviceControlType.BOOLEAN == type) {
			ret = new BooleanDevControl(type, identifier);
		}
		return ret;
	}

	@Override
	public DeviceControlType getControlType() {
		return this.controlType;
	}

	@Override
	public Object getValue() {
		return this.primaryValue;
	}

	@Override
	public void setValue(Object value) {
		this.primaryValue = value;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String desc) {
		this.description = desc;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
}
