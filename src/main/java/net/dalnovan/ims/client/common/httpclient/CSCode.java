/*
 * Maps server error code strings to constants; parse needs an exact match and falls back to
 * UNKNOWN for null or unmatched text, and toString returns the raw code.
 */
package net.dalnovan.ims.client.common.httpclient;

public enum CSCode {
    VM_OCCUPIED ("ME-E0105"), UNKNOWN("unknow");

    private final String value;

    private CSCode(String value){
        this.value = value;
    }

    public static CSCode parse(String text){
        if(text != null){
            for(CSCode code : CSCode.values()){
                if(code.value.equals(text)){
                    return code;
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
