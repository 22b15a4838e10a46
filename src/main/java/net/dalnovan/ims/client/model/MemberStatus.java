/*
 * Maps an incident member's "Status" text to a constant; parse matches the exact text, case
 * included, and gives UNKNOWN for null or for any text it does not know.
 */
package net.dalnovan.ims.client.model;

/**
 * The "Status" of an incident member.
 */
public enum MemberStatus {
	INVITED("invited"),
	ACCEPTED("accepted"),
	UNKNOWN("unknown")
	;

	private final String value;

	MemberStatus(String value) {
		this.value = value;
	}

	public static final MemberStatus parse(String text) {
		if (text != null) {
			for (MemberStatus val : values()) {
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
