/*
 * One patch-to-endpoint association, held in both the patch's and the endpoint's link lists, and
 * dispose clears both references once the link has been removed from them.
 */
package net.rendara.ims.client.iws.model.node;

public class PatchEndPointLink {

	EndPointNode endPointRef = null;
	PatchNode patchNodeRef = null;
	
	public PatchEndPointLink(PatchNode patchNode, EndPointNode endPt)
	{
		this.endPointRef = endPt;
		this.patchNodeRef = patchNode;
	}
	
	public EndPointNode getEndPoint()
	{
		return this.endPointRef;
	}

	public PatchNode getPatch()
	{
		return this.patchNodeRef;
	}
	
	public void dispose()
	{
		this.endPointRef = null;
		this.patchNodeRef = null;
	}
}
