package net.rendara.ims.common.events;

/**
 * A text message sent by an IWS to the members of a patch.
 */
public class PatchMessage extends IwsEvent {

	private String msg;

	public PatchMessage(Object source) {
		super(source);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
