/*
 * Boolean device control kinds; toString returns each constant's label string, not its name.
 */
package net.dalnovan.ims.client.common.devcontrol;

public enum BooleanCtrlEnum {
	RADIO_MONITOR("RadioMonitor"), 
	UNKNOW("unknow");

	private String val;

	private BooleanCtrlEnum(String val) {
		this.val = val;
	}

	@Override
	public String toString() {
		return val;
	}
}
