/*
 * Endpoint event that carries a map from channel index to channel URI string. Its toString gives a
 * three-line summary of the patch URI, the endpoint URI and the channels.
 */
package net.rendara.ims.common.events;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PatchEndPointReqEvent extends EndPointEvent {
	
  //map of channel index to uri; e.g. 1:"//.../TestCamera1234@iwsx.example:9400/SC1",2:"//.../TestDevice@iwsx.example:9400/D1"
	private Map<Integer,String> channelIndexMap=null;
	
	public PatchEndPointReqEvent(Object source) {
		super(source);
	}
	
	/**
	 * Creates the map on first call and returns the live map, so callers fill it in place.
	 */
	public Map<Integer,String> getChannelIndexMap(){
	  if(channelIndexMap==null) channelIndexMap=new HashMap<Integer,String>();
	  return channelIndexMap;
	}

	public String toString() {
	  StringBuffer buff = new StringBuffer();
	  buff.append("Patch URI: ").append(getPatchURIString());
	  buff.append("\nEnd Point URI: ");
	  buff.append(getEndPointUriAsString());
	  buff.append("\nChannel index:").append(channelToString()).append("\n");
	  return buff.toString();
	}
	
	/**
	 * Returns null when the map was never created, which toString appends as the text null.
	 * Otherwise each entry is written as index:uri plus a space, in HashMap order; entries 1 to
	 * "a" and 2 to "b" give "1:a 2:b ".
	 */
	private String channelToString() {
	  if(channelIndexMap==null) return null;
	  StringBuffer buff = new StringBuffer();
	  Set<Map.Entry<Integer, String>>  entrySet = channelIndexMap.entrySet();
	  for(Map.Entry<Integer, String> entry:entrySet) {
	    buff.append(entry.getKey()).append(":").append(entry.getValue());
	    buff.append(" ");
	  }
	  return buff.toString();
	}
}
