/*
 * Video protocol kinds with wire strings, where parse maps text back to a constant.
 */
package net.dalnovan.ims.client.model;

	public enum VideoProtocolType {
    	RTSP("RTSP"),
    	SIP("SIP"),
    	UNKNOWN("unknown")
    	;
    	
    	public final String Value;
    	VideoProtocolType(String value){
        	this.Value = value;
        }
        
        public static final VideoProtocolType parse(String text){
            // The match is case-sensitive: "RTSP" gives RTSP, but "rtsp", null or other text give
            // UNKNOWN.
            if (text != null) {
                for (VideoProtocolType val : VideoProtocolType.values()) {
                    if (val.Value.equals(text)) {
                        return val;
                    }
                }
            }
            return VideoProtocolType.UNKNOWN;
        }
    }
