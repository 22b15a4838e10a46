/*
 * Progress state of a requested event, with the text form that parse and toString use.
 */
package net.dalnovan.ims.app.event.model;

public enum RequestedEventState {
    STARTED("Started"),
    COMPLETED("Completed"),
    FAILED("Failed"),
    UNKNOWN("unknown");

    final String value;

    RequestedEventState(String value) {
        this.value = value;
    }

    /**
     * Matches exactly and case-sensitively: "Completed" gives COMPLETED, while "completed" or null
     * give UNKNOWN.
     */
    public static final RequestedEventState parse(String text) {
        if (text != null) {
            for (RequestedEventState type : RequestedEventState.values()) {
                if (type.value.equals(text)) {
                    return type;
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
