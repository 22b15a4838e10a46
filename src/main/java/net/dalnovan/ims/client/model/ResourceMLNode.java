/*
 * Resource endpoint node, always created with node type RESOURCE, holding a capability string, a
 * destination and a two-slot media channel. Real capability changes raise a flag that stays set
 * until clearCapChange. isPhone, isVideo and isMonitor compare the capability against the enum's
 * wire strings.
 */
package net.dalnovan.ims.client.model;

import net.rendara.ims.client.iws.common.IwsUri;

public class ResourceMLNode extends EndpointMLNode {
    public enum Capability{
        PHONE("phone"),
        RADIO("radio"),
        VIDEO("video"),
        RF_MONITOR("monitor");
    	
    	/**
    	 * Wire text: RF_MONITOR maps to "monitor".
    	 */
    	String value;
        Capability(String value){
        	this.value = value;
        }
    }
   

    private String capability = "";
    private String destination = "";
    private boolean isCapabilityChanged;
    private String[] mediaChannel;


    public ResourceMLNode(String id, IwsUri uri, String iconIndex) {
        super(id, uri, iconIndex,NodeType.RESOURCE);
    }

    public ResourceMLNode(String id, IwsUri uri) {
        super(id, uri,NodeType.RESOURCE);
    }

    @Override
    public String getCapability() {
        return capability;
    }

    @Override
    public void setCapability(String capability) {
        // Null or unchanged values are ignored. Starting from "", setting "phone" raises the flag,
        // and setting "phone" again does not.
        if(capability!=null && !this.capability.equals(capability)){
            this.capability = capability;
            isCapabilityChanged = true;
        }
    }
    
    public boolean isPhone(){
    	return Capability.PHONE.value.equals(capability);
    	
    }
    
    public boolean isVideo(){
    	return Capability.VIDEO.value.equals(capability);
    }
    
    public boolean isMonitor(){
    	return Capability.RF_MONITOR.value.equals(capability);
    }
    
    public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String[] getMediaChannel() {
    	// Created lazily with two null slots, and the live array is returned.
    	if(mediaChannel==null)
    		mediaChannel = new String[2];
		return mediaChannel;
	}

	public void setMediaChannel(String name,String index) {
		// Slot 0 gets the index and slot 1 the name.
		getMediaChannel()[0] = index;
		getMediaChannel()[1] = name;
	}
	@Override
	protected String subAgencyGroupIdBuilder(){
		// No group means no id. Agency "A" with group "G" gives "CHAN/A/G:*".
		if(getGroupName()==null){
			return null;
		}
		StringBuilder idBuilder = new StringBuilder("CHAN");
		idBuilder.append("/").append(getAgencyName());
		idBuilder.append("/").append(getGroupName());
		idBuilder.append(":*");
		return idBuilder.toString();
	}

    public boolean isCapChanged() {
        return isCapabilityChanged;
    }

    public void setCapChanged() {
        this.isCapabilityChanged = true;
    }
    
    public void clearCapChange(){
        this.isCapabilityChanged = false;
    }
}
