/*
 * Patch event carrying a DTMF string and a list of endpoint URIs. Endpoints accumulate through
 * addEndPoint and are read back as a single space-separated string.
 */
package net.rendara.ims.common.events;

import java.util.ArrayList;
import java.util.List;

import net.rendara.ims.client.iws.common.IwsUri;

import org.apache.commons.lang.text.StrBuilder;

public class SendDTMFEvent extends PatchEvent {

    private String dtmfString;
    private List<IwsUri> endpoints;

    public SendDTMFEvent(Object source) {
       super(source);
        endpoints = new ArrayList<IwsUri>();
    }
    
    public void addEndPoint(IwsUri iwsURI) {
    	endpoints.add(iwsURI);
    }

    /**
     * Joins each URI's string form with a single space and no trailing separator, so two URIs give
     * "a b"; an empty list gives an empty string.
     */
    public String getEndpointURIs() {
    	Object[] array = endpoints.toArray();
    	StrBuilder strBuilder = new StrBuilder();
    	strBuilder.appendWithSeparators(array," ");
    	return strBuilder.toString();
    }
    
    public void setDTMFString(String dtmf) {
    	dtmfString = dtmf;
    }
    
    public String getDTMFString() {
    	return dtmfString;
    }
}
