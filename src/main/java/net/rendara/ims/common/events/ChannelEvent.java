/*
 * Patch event that also names one channel by URI, alias and id.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class ChannelEvent extends PatchEvent{

	/**
	 * Starts as an empty IwsUri so the string setter can parse into it. The IwsUri setter replaces
	 * the object instead, and passing null there makes getChannelURIAsString throw
	 * NullPointerException.
	 */
	private IwsUri channelURI = new IwsUri();
	private String channelAlias = null;
	private Integer channelId =null;

	public ChannelEvent(Object source) {
		super(source);
	}
	
	public IwsUri getChannelURI() {
		return channelURI;
	}
	
	public String getChannelURIAsString(){
		return channelURI.toString();
	}
	
	/**
	 * An InvalidURIException is printed and not rethrown, so the caller gets no sign that the
	 * string was rejected.
	 */
	public void setChannelURI(String channelURI) {
		try {
			this.channelURI.setUri(channelURI);
		} catch (InvalidURIException e) {
			e.printStackTrace();
		}
	}
	
	public void setChannelURI(IwsUri channelURI) {
		this.channelURI = channelURI;
	}
	
	public String getChannelAlias() {
		return channelAlias;
	}

	public void setChannelAlias(String channelAlias) {
		this.channelAlias = channelAlias;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	

}
