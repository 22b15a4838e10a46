/*
 * Patch node holding a patch URI, a list of member endpoint URIs and a list of PatchEndPointLink
 * objects. addPatchEndPointLink and deletePatchEndPointLink keep this node's link list and the
 * endpoint's list in step. The member list is managed separately, by URI with string comparison,
 * and deepCopy shares both lists with the source.
 */
package net.rendara.ims.client.iws.model.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class PatchNode extends Node {

	private String patchUriString = null;
	private IwsUri patchUri = null;
	private ArrayList members = null;
	private ArrayList patchEndPtLinks = null;

	public PatchNode(String alias, String name) {
		super(alias, name);

		members = new ArrayList();
		patchEndPtLinks = new ArrayList();

		log.debug("CREATING PatchNode: " + alias);
	}

	/**
	 * If parsing throws, alias, name and patchUri become null, yet patchUriString is still set to
	 * the given string after the try.
	 */
	public PatchNode(String alias, String name, String uri) {
		super(alias, name);

		log.debug("CREATING PatchNode: " + alias + ", " + uri);

		try {
			patchUri = new IwsUri();
			patchUri.setUri(uri);
		} catch (InvalidURIException e) {
			e.printStackTrace();
			setAlias(null);
			setName(null);
			patchUri = null;
			patchUriString = null;
		}
		patchUriString = uri;
		members = new ArrayList();
		patchEndPtLinks = new ArrayList();
	}

	/**
	 * uri must not be null, since its toString() is called here.
	 */
	public PatchNode(String alias, String name, IwsUri uri) {
		super(alias, name);

		patchUri = uri;
		patchUriString = patchUri.toString();
		members = new ArrayList();
		patchEndPtLinks = new ArrayList();

		log.debug("CREATING PatchNode: " + alias + ", " + uri);
	}

	/**
	 * Leaves members and patchEndPtLinks null, and deepCopy fills them in.
	 */
	private PatchNode(PatchNode node) {
		super(node);
	}
	
	public void addPatchEndPointLink(EndPointNode endPtRef)
	{
		PatchEndPointLink pepLink = new PatchEndPointLink(this, endPtRef);
		this.patchEndPtLinks.add(pepLink);
		endPtRef.addLink(pepLink);
	}
	
	/**
	 * Removes the link from this list, then from the endpoint's list, and only then disposes it,
	 * since getEndPoint() returns null after dispose.
	 */
	public void deletePatchEndPointLink(PatchEndPointLink pepLink)
	{
		this.patchEndPtLinks.remove(pepLink);
		pepLink.getEndPoint().deleteLink(pepLink);
		pepLink.dispose();
	}
	
	protected void addLink(PatchEndPointLink link)
	{
		this.patchEndPtLinks.add(link);
	}
	
	public List getPatchEndPoints()
	{
		return this.patchEndPtLinks;
	}
	
	/**
	 * copyChildren is ignored, so the copy has no children and shares the members list, the link
	 * list and the URI objects with the source.
	 */
	public Node deepCopy(boolean copyChildren) {
		PatchNode copyNode = new PatchNode(this);
		copyNode.members = members; // don't create new member list
		copyNode.patchEndPtLinks = patchEndPtLinks; // link list is shared, like members
		copyNode.patchUri = this.patchUri;
		copyNode.patchUriString = this.patchUriString;
		return copyNode;
	}

	public String getPatchUriString() {
		return patchUriString;
	}

	public IwsUri getPatchUri() {
		return patchUri;
	}

	/**
	 * The string is stored even when parsing throws.
	 */
	public void setPatchUri(String uriString) {
		try {
			if (patchUri == null)
				patchUri = new IwsUri();
			patchUri.setUri(uriString);
		} catch (InvalidURIException e) {
			e.printStackTrace();
		}
		patchUriString = uriString;
	}

	/**
	 * patchUriString is left unchanged here.
	 */
	public void setPatchUri(IwsUri uri) {
		patchUri = uri;
	}

	public ArrayList getPatchMembers() {
		return members;
	}

	/**
	 * Matches on toString() forms, so two distinct IwsUri objects with the same text count as
	 * equal, and a null argument throws NullPointerException.
	 */
	public boolean isPatchMember(IwsUri iwsUri) {
		Collection c = Collections.synchronizedCollection(members);
		synchronized (c) {
			Iterator i = c.iterator();
			while (i.hasNext()) {
				IwsUri memberUri = (IwsUri) i.next();
				if (memberUri.toString().equals(iwsUri.toString()))
					return true;
			}
		}
		return false;
	}

	/**
	 * A URI whose text already appears is logged and not added, so members holds each text at most
	 * once through this method.
	 */
	public void addEndPointToMembers(IwsUri iwsUri) {
		Collection c = Collections.synchronizedCollection(members);
		synchronized (c) {
			Iterator i = c.iterator();
			while (i.hasNext()) {
				IwsUri memberUri = (IwsUri) i.next();
				if (memberUri.toString().equals(iwsUri.toString())) {
					log.info("Failed to add " + iwsUri.toString()
							+ " to patch " + patchUri.toString()
							+ ".  URI already exists.");
					return;
				}
			}
			members.add(iwsUri);
		}
	}

	/**
	 * Returns right after removing the first match, so the iterator is never advanced over the
	 * changed list, and the log line runs only when nothing matched.
	 */
	public void removeEndPointFromMembers(IwsUri iwsUri) {
		Collection c = Collections.synchronizedCollection(members);
		synchronized (c) {
			Iterator i = c.iterator();
			while (i.hasNext()) {
				IwsUri memberUri = (IwsUri) i.next();
				if (memberUri.toString().equals(iwsUri.toString())) {
					members.remove(memberUri);
					return;
				}
			}
		}
		log.info("Failed find " + iwsUri.toString() + " in patch "
				+ patchUri.toString() + " to remove.");
	}

	// DEFINE ACTION FOR WHEN NODE IS SELECTED
	public void selected() {
	}

	public void setRenderer(DefaultTreeCellRenderer renderer) {
	}
}
