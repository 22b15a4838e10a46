/*
 * System capability kinds, each tied to a lowercase wire string that toString returns and parse
 * reads back.
 */
package net.dalnovan.ims.client.model;

public enum SysCapabilityType {
    INTERACTIVE("interactive"), 
    VIDEORX("videorx"), 
    FILE_SHOW("fileshow"), 
    FILE_TX("filetx"), 
    FILE_SHARE("file_share"), 
    FILE_RX("filerx"),
    FILE_DOWNLOAD("file_download"),
    UNKNOWN("unknown")
    ;

    
    private final String value;

    SysCapabilityType(String value) {
        this.value = value;
    }
    
    public static final SysCapabilityType parse(String text){
        // The match is exact and case-sensitive. Null or any unmatched text yields UNKNOWN, so
        // "FileTx" parses as UNKNOWN.
        if (text != null) {
            for (SysCapabilityType val : values()) {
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
