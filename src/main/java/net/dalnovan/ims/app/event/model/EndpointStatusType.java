/*
 * Endpoint status values, each paired with its lowercase text form.
 */
package net.dalnovan.ims.app.event.model;

public enum EndpointStatusType {
    DOWN("down"), UP("up"), BUSY("busy"), UNKNOWN("unknown");

    public final String Value;

    EndpointStatusType(String value) {
        this.Value = value;
    }

    /**
     * Matches the text exactly and case-sensitively: "up" gives UP, while "Up", null or any
     * unmatched text give UNKNOWN.
     */
    public static final EndpointStatusType parse(String text) {
        if (text != null) {
            for (EndpointStatusType type : EndpointStatusType.values()) {
                if (type.Value.equals(text)) {
                    return type;
                }
            }
        }

        return UNKNOWN;
    }

}
