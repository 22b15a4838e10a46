package net.dalnovan.ims.client.model;

/**
 * The media a conduit carries, as named by the "Type" of a conduit in the protocol.
 */
public enum ConduitKindType {
	AUDIO("audio"),
	VIDEO("video"),
	FILE("file"),
	UNKNOWN("unknown")
	;

	private final String value;

	ConduitKindType(String value) {
		this.value = value;
	}

	public static final ConduitKindType parse(String text) {
		if (text != null) {
			for (ConduitKindType val : values()) {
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
