/*
 * Incident node whose children are patches keyed by patch URI, and which keeps the originator
 * string it was created with. The PatchNode-typed addChild rejects a second patch with the same
 * URI, and lookups and removal also match on that URI.
 */
package net.rendara.ims.client.iws.model.node;

import java.util.Iterator;

import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;

public class IncidentNode extends Node {

	String originatingIwsString = null;
	IwsUri originatingIws = null;

	public IncidentNode(String alias, String name, String originator) {
		super(alias, name);
		this.originatingIwsString = originator;
	}

	private IncidentNode(IncidentNode node) {
		super(node);
		this.originatingIwsString = node.originatingIwsString;
		this.originatingIws = node.originatingIws;
	}

	public String getCreatingIwsName() {
		return originatingIwsString;
	}

	public IwsUri getCreatingIwsUri() {
		return originatingIws;
	}

	public Node deepCopy(boolean copyChildren) {
		IncidentNode copyPatchNode = new IncidentNode(this);
		if (copyChildren) {
			Iterator it = this.getChildren().iterator();
			while (it.hasNext()) {
				Node childNode = (Node) it.next();
				// copyChildNode is typed as Node, so this calls the inherited addChild(Node),
				// which checks duplicates by name, rather than the PatchNode overload, which
				// checks by URI.
				Node copyChildNode = childNode.deepCopy(true);

				try {
					copyPatchNode.addChild(copyChildNode);
				} catch (NodeExistsException e) {
					e.printStackTrace();
				}
			}
		}
		return copyPatchNode;
	}
	
	/**
	 * A NodeNotExistException from the lookup signals that the URI is free, while a patch that is
	 * found falls through to NodeExistsException.
	 */
	public void addChild(PatchNode child) throws NodeExistsException {
		try {
			getChildPatchUsingUri(child.getPatchUri());
			throw new NodeExistsException();
		} catch (NodeNotExistException e) {
			children.add(child);
			child.setParent(this);
		}
	}

	public PatchNode getChildPatchUsingUri(IwsUri uri)
			throws NodeNotExistException {
		// Every child is cast to PatchNode, so a child of any other type makes this throw
		// ClassCastException.
		synchronized (children) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				PatchNode node = (PatchNode) it.next();
				if (node.getPatchUri().equals(uri))
					return node;
			}
		}
		throw new NodeNotExistException();
	}

	public void removeChild(IwsUri uri) throws NodeNotExistException {
		synchronized (children) {
			Node nodeToDelete = null;
			Iterator it = children.iterator();
			// Finds the first match and removes it only after leaving the loop, so the iterator is
			// never used after the list changes. The removed node's parent link is not cleared.
			while (it.hasNext()) {
				PatchNode node = (PatchNode) it.next();
				if (node.getPatchUri().equals(uri)) {
					nodeToDelete = node;
					break;
				}
			}
			if (nodeToDelete != null)
				children.remove(nodeToDelete);
			else
				throw new NodeNotExistException();
		}
	}

	public boolean hasChildren() {
		return !this.children.isEmpty();
	}

	// DEFINE ACTION FOR WHEN NODE IS SELECTED
	public void selected() {
	}

	public void setRenderer(DefaultTreeCellRenderer renderer) {
	}
}
