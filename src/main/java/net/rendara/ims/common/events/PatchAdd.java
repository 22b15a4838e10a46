package net.rendara.ims.common.events;

public class PatchAdd extends PatchEvent{

	/*
	 * PatchAdd event is used by
	 * PatchControl to send to 
	 * PatchServer when user add's an agency to patch.
	 * relative position is index offset (+-) of an agency in patchList to its current position in patch.
	 */
	private Integer relPosition;
	
	public PatchAdd(Object source) {
		super(source);
	}
	/**
	 * Null until set. A signed index offset: +2 means two places past the agency's current
	 * position.
	 */
	public Integer getRelPosition() {
		return relPosition;
	}
	public void setRelPosition(Integer relPosition) {
		this.relPosition = relPosition;
	}

	
	

}
