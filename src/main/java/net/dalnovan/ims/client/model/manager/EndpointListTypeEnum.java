/*
 * Maps list-type text to constants, where the text can differ from the constant name, as in "TG"
 * for TALKGROUP.
 */
package net.dalnovan.ims.client.model.manager;

public enum EndpointListTypeEnum {

    IWS("IWS"),
    RESOURCE("RESOURCE"),
    CUSTOM("CUSTOM"),
    FILTERED("FILTERED"),
    UNKNOWN("unknown"),
    TALKGROUP("TG");

    private final String value;

    private EndpointListTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Matches the stored text exactly and case-sensitively, not the constant name. "TG" gives
     * TALKGROUP, while "TALKGROUP" or null gives UNKNOWN.
     */
    public static EndpointListTypeEnum parse(String text) {
        if (text != null) {
            for (EndpointListTypeEnum type : EndpointListTypeEnum.values()) {
                if (type.value.equals(text)) {
                    return type;
                }
            }
        }
        return EndpointListTypeEnum.UNKNOWN;
    }

    @Override
    public String toString() {
        return this.value;
    }

}
