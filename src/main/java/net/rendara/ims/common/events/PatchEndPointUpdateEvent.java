/*
 * Endpoint event that carries the selected channel and its index, both as strings.
 */
package net.rendara.ims.common.events;

public class PatchEndPointUpdateEvent extends EndPointEvent {
	
	private String selectedChannel;
	private String selectedChannelIndex;
	
	public PatchEndPointUpdateEvent(Object source) {
		super(source);
	}

	public String getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(String selectedChannel) {
		this.selectedChannel = selectedChannel;
	}

	public String getSelectedChannelIndex() {
		return selectedChannelIndex;
	}

	public void setSelectedChannelIndex(String selectedChannelIndex) {
		this.selectedChannelIndex = selectedChannelIndex;
	}
	
	/**
	 * The index is always written, as null if unset. The channel is appended after a colon only
	 * when non-null, so index 2 with channel SC1 gives " Selected Channel:2:SC1".
	 */
	public String toString() {
	  StringBuffer buff = new StringBuffer();
	  buff.append("Patch URI: ").append(getPatchURIString());
	  buff.append("\nEnd Point URI: ");
	  buff.append(getEndPointUriAsString());
	  buff.append("\n Selected Channel:").append(getSelectedChannelIndex());
	  if(getSelectedChannel()!=null) buff.append(":").append(getSelectedChannel());
	  buff.append("\n");
	  return buff.toString();
	}
}
