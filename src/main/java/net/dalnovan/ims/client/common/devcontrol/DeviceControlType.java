/*
 * Kinds of device control, each tied to a text code; parse maps a code back to its kind.
 */
package net.dalnovan.ims.client.common.devcontrol;

public enum DeviceControlType {
	BOOLEAN("BinaryCntrl"), 
	RANGE("RangeCntrl"), 
	CHOICE("ChoiceCntrl"), 
	STRING("StringCntrl"), 
	UNKNOWN("unknow");
	
	private String val;

	private DeviceControlType(String val) {
		this.val = val;
	}
	
	public static final DeviceControlType parse(String text) {
		if (text != null) {
			for (DeviceControlType type : DeviceControlType.values()) {
				if (type.val.equals(text)) {
					return type;
				}
			}
		}
		// Null or unmatched text falls back to UNKNOWN rather than null.
		return DeviceControlType.UNKNOWN;
	}
}
