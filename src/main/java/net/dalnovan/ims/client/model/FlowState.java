package net.dalnovan.ims.client.model;

/**
 * State of a flow: the call progress of a conduit member ("FlowState") and the
 * progress of a file share or download ("Status", "DownloadState").
 */
public enum FlowState {
	IDLE("Idle"),
	CONNECTED("Connected"),
	NOT_STARTED("NotStarted"),
	STARTED("Started"),
	PROCEEDING("Proceeding"),
	UPLOADING("Uploading"),
	DOWNLOADING_TO_LOCAL("DownloadingToLocal"),
	COMPLETED("Completed"),
	FAILED("Failed"),
	CANCELLED("Cancelled")
	;

	private final String value;

	FlowState(String value) {
		this.value = value;
	}

	/**
	 * @return the state named by the text, or null if the text names none
	 */
	public static final FlowState parse(String text) {
		if (text != null) {
			for (FlowState val : values()) {
				if (val.value.equals(text)) {
					return val;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return value;
	}
}
