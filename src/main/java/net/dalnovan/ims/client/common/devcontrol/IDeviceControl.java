/*
 * Contract for a device control: fixed type and identifier, plus settable value and description.
 */
package net.dalnovan.ims.client.common.devcontrol;

public interface IDeviceControl {

	public DeviceControlType getControlType();

	public Object getValue();

	public void setValue(Object value);

	public String getDescription();

	public void setDescription(String desc);

	public String getIdentifier();
}
