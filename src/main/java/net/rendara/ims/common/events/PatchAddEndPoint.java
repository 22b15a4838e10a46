/*
 * Event that adds an endpoint to a patch. It carries the IWS identity from IwsEvent, an accepted
 * flag, a destination string and an EndPointStatus built from the same source. The icon, security,
 * controllable and capability accessors read and write that status object. Changes made through
 * them therefore also show through getEndPointStatus.
 */
package net.rendara.ims.common.events;

public class PatchAddEndPoint extends IwsEvent{

	boolean hasAccepted = true;
	private EndPointStatus epStatus; 
	/**
	 * Same values as EndPointStatus.INSECURE and SECURE, for the forwarded security status.
	 */
	public static final int INSECURE=0;
	public static final int SECURE=1;
	private String patchDestination="";
	
	public PatchAddEndPoint(Object source) {
		// The one-argument form defaults the accepted flag to true.
		this(source, true);
	}

	public PatchAddEndPoint(Object source, boolean acceptedFlag) {
		super(source);
		this.epStatus = new EndPointStatus(source);
		hasAccepted = acceptedFlag;
	}
	
	public boolean getAcceptedStatus() {
		return hasAccepted;
	}
	public void setAcceptedStatus(boolean flag) {
		this.hasAccepted = flag;
	}
	public String getIcon_index() {
		return epStatus.getIcon_index();
	}
	public void setIcon_index(String index) {
		epStatus.setIcon_index(index);
	}
	public int getSecurity_status() {
		return epStatus.getSecurity_status();
	}
	public void setSecurity_status(int security_status) {
		epStatus.setSecurity_status(security_status);
	}

	public void setPatchDestination(String destination){
		this.patchDestination=destination;
	}
	public String getPatchDestination(){
		return this.patchDestination;
	}
	public boolean isControllable() {
		return epStatus.isControllable();
	}

	public void setControllable(boolean controllable) {
		epStatus.setControllable(controllable);
	}
	public void setCapability(String capability){
		epStatus.setCapability(capability);
	}
	public String getCapability(){
		return epStatus.getCapability();
	}
	public EndPointStatus getEndPointStatus() {
		return epStatus;
	}
}
