/*
 * Channel event that names a move target by URI, alias and numeric id. All three start null and
 * are set independently of one another.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;

public class PatchMoveEndPoint extends ChannelEvent {

    private IwsUri targetUri;
    private String targetAlias;
    private Integer targetId;

    public PatchMoveEndPoint(Object source) {
        super(source);
    }
    
    public String getTargetAlias() {
		return targetAlias;
	}

	public void setTargetAlias(String targetAlias) {
		this.targetAlias = targetAlias;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	public IwsUri getTargetURI() {
		return targetUri;
	}
	
	/**
	 * Throws NullPointerException if setTargetUri was never called, because targetUri has no
	 * default.
	 */
	public String getTargetURIString() {
		return targetUri.toString();
	}

	public void setTargetUri(IwsUri targetUri) {
		this.targetUri = targetUri;
	}
	

}
