/*
 * Event that reports one endpoint's state: its IWS URI and alias, a numeric up status, an icon
 * index string and a security status. It also records whether the endpoint is controllable and a
 * capability string. PatchAddEndPoint keeps one of these and forwards several of its accessors to
 * it.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class EndPointStatus extends SrnEvent{
/**
 * Starts null, unlike the URI fields of the patch events, so getEndPointIwsURIString throws
 * NullPointerException until a setter has run.
 */
private IwsUri iwsUri;
private String alias;
/*
 * 0 = device is disconnected, 
 * 1 = device is dialling or ringing 
 * 2= tamper is active
 */
private int upStatus=0;
private String icon_index="000";
/**
 * Meant to hold INSECURE or SECURE, but the setter accepts any int.
 */
private int security_status=0;
public static final int INSECURE=0;
public static final int SECURE=1;
private boolean controllable=false;
/**
 * Defaults to an empty string, so getCapability returns null only if null was set explicitly.
 */
private String capability="";

	public EndPointStatus(Object source) {
		super(source);
	}
	public IwsUri getEndPointIwsURI() {
		return iwsUri;
	}
	
	public String getEndPointIwsURIString() {
		return iwsUri.toString ();
	}

	/**
	 * Creates the URI object on first use and then parses into it. A parse failure is printed and
	 * swallowed, leaving the object in place.
	 */
	public void setEndPointIwsURI(String uriString) {
		if( iwsUri==null )
		  iwsUri = new IwsUri();
		try
    {
      iwsUri.setUri(uriString);
    }
    catch (InvalidURIException e)
    {
      e.printStackTrace();
    }
	}
	public void setEndPointIwsURI(IwsUri uri) {
		iwsUri = uri;
	}
	public boolean isControllable() {
		return controllable;
	}
	public void setControllable(boolean controllable) {
		this.controllable = controllable;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String aliasString) {
		this.alias = aliasString;
	}
	public int getUpStatus() {
		return upStatus;
	}
	public void setUpStatus(int setter) {
		this.upStatus = setter;
	}
	public String getIcon_index() {
		return icon_index;
	}
	public void setIcon_index(String index) {
		this.icon_index = index;
	}
	public int getSecurity_status() {
		return security_status;
	}
	public void setSecurity_status(int security_status) {
		this.security_status = security_status;
	}
	public void setCapability(String capability){
		this.capability=capability;
	}
	public String getCapability(){
		return this.capability;
	}
}
