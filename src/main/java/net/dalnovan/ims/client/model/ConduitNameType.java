package net.dalnovan.ims.client.model;

/**
 * The well known conduit names of an incident; a member's "UsesConduit" lists
 * them, "*" standing for all conduits.
 */
public enum ConduitNameType {
	RADIO("radio"),
	ICOM("icom"),
	TEXTMSG("textmsg"),
	FILE("file"),
	DROPZONE("dropzone"),
	WILDCARD("*")
	;

	private final String value;

	ConduitNameType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
