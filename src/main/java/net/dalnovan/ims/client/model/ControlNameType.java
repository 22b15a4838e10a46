package net.dalnovan.ims.client.model;

/**
 * External controls a workstation may own ("Controls" of RegisteredExtApp),
 * which can be associated with a conduit.
 */
public enum ControlNameType {
	EXTERNAL_PTT("ExternalPTT"),
	UNKNOWN("unknown")
	;

	private final String value;

	ControlNameType(String value) {
		this.value = value;
	}

	public static final ControlNameType parse(String text) {
		if (text != null) {
			for (ControlNameType val : values()) {
				if (val.value.equals(text)) {
					return val;
				}
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return value;
	}
}
