/*
 * Swing tree node for the endpoint list view that either wraps an MLNode as its user object or
 * stands alone as a named group. It keeps its own display name, returned by toString, and a
 * NodeType derived from the wrapped node's type, which the type checks and the name-editing rule
 * read. Search methods walk direct children or the whole subtree to find nodes by name or by
 * wrapped MLNode, and the icon and location come from the wrapped node.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.MLNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewNode<T extends MLNode> extends DefaultMutableTreeNode {
	private static Log log = LogFactory.getLog(ViewNode.class);

	public static enum NodeType {
		AGENCY, SUB_AGENCY, GENERIC_GROUP, ENDPOINT, COMMUNITY, TALKGROUP, COUNTRY
	};

	/**
	 * Null for a node built around a null MLNode, or around one whose type setNodeType does not
	 * map.
	 */
	protected NodeType type;
	/**
	 * Shown text of the node; TreePath.toString, and so the expand-state keys, are built from it.
	 */
	private String name;

	public ViewNode(NodeType type, String name) {
		super();
		this.type = type;
		this.name = name;
	}

	public ViewNode(T origin) {
		super();
		// A null origin leaves the user object, name and type all null.
		if (origin != null) {
			this.setUserObject(origin);
			this.setOriginalRef(origin); // this seems redundant, it does the
											// same thing as setUserObject()
			this.name = origin.getName();
		}
	}

	/**
	 * Adds node under the existing child at index, not under this node; an index with no child
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void addChild(int index, ViewNode node) {
		ViewNode viewNode = (ViewNode) this.getChildAt(index);
		viewNode.add(node);
	}

	/**
	 * IWS and RESOURCE both map to ENDPOINT, GROUP to SUB_AGENCY and DUMB to GENERIC_GROUP; any
	 * other type is only logged and leaves the current type as it was.
	 */
	private void setNodeType(T originalRef) {
		if (MLNode.NodeType.IWS.equals(originalRef.getNodeType())
				|| MLNode.NodeType.RESOURCE.equals(originalRef.getNodeType())) {
			this.type = NodeType.ENDPOINT;
		} else if (MLNode.NodeType.AGENCY.equals(originalRef.getNodeType())) {
			this.type = NodeType.AGENCY;
		} else if (MLNode.NodeType.COUNTRY.equals(originalRef.getNodeType())) {
			this.type = NodeType.COUNTRY;
		} else if (MLNode.NodeType.GROUP.equals(originalRef.getNodeType())) {
			this.type = NodeType.SUB_AGENCY;
		} else if (MLNode.NodeType.DUMB.equals(originalRef.getNodeType())) {
			this.type = NodeType.GENERIC_GROUP;
		} else if (MLNode.NodeType.COMMUNITY == originalRef.getNodeType()) {
			this.type = NodeType.COMMUNITY;
		} else if (MLNode.NodeType.TALKGROUP == originalRef.getNodeType()) {
			this.type = NodeType.TALKGROUP;
		} else {
			log.debug("Unsupported nodeType -- " + originalRef.getNodeType());
		}
	}

	@SuppressWarnings("unchecked")
	public T getOriginalRef() {
		return (T) getUserObject();
	}

	/**
	 * Also derives type from node, so the type stays in step with the user object; node must not
	 * be null.
	 */
	public void setOriginalRef(T node) {
		this.setUserObject(node);
		setNodeType(node);
	}

	public boolean isAgency() {
		return NodeType.AGENCY.equals(getType());
	}

	public boolean isCountry() {
		return NodeType.COUNTRY.equals(getType());
	}

	public boolean isCommunity() {
		return NodeType.COMMUNITY.equals(getType());
	}

	public boolean isSubAgencyGroup() {
		return NodeType.SUB_AGENCY.equals(getType());
	}

	public NodeType getType() {
		return this.type;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	/**
	 * Only GENERIC_GROUP and TALKGROUP nodes may be renamed.
	 */
	public boolean isNameEditiabe() {
		boolean ret = false;
		if (NodeType.GENERIC_GROUP.equals(getType()))
			ret = true;
		if (NodeType.TALKGROUP.equals(getType()))
			ret = true;
		return ret;
	}

	/**
	 * Checks direct children only and returns the first with an equal name; children without a
	 * name are logged and skipped.
	 */
	public ViewNode findChildByName(String name) {
		if (this.getChildCount() == 0)
			return null;

		final Enumeration e = this.children();
		ViewNode node = null;
		while (e.hasMoreElements()) {
			node = (ViewNode) e.nextElement();
			if (node.getName() != null) {
				if (node.getName().equals(name))
					return node;
			} else
				log.error(node.toString() + "'s name is null");
		}
		return null;
	}

	public ViewNode finaChildByNameRecursive(String name) {
		// depthFirstEnumeration visits in postorder and includes this node last, so the deepest
		// matching descendant is returned before this node.
		final Enumeration e = this.depthFirstEnumeration();
		ViewNode node = null;
		while (e.hasMoreElements()) {
			node = (ViewNode) e.nextElement();
			if (node.getName().equals(name))
				return node;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public ViewNode findChildNodeRecursive(T node) {
		final Enumeration e = this.depthFirstEnumeration();
		ViewNode viewNode = null;
		while (e.hasMoreElements()) {
			viewNode = (ViewNode) e.nextElement();
			if ((viewNode.getOriginalRef() != null)
					&& viewNode.getOriginalRef().equals(node))
				return viewNode;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<ViewNode<T>> findAllChildNodeRecursive(T node) {
		List<ViewNode<T>> ret = new ArrayList<ViewNode<T>>();
		final Enumeration e = this.depthFirstEnumeration();
		ViewNode<T> viewNode = null;
		while (e.hasMoreElements()) {
			viewNode = (ViewNode<T>) e.nextElement();
			if ((viewNode.getOriginalRef() != null)
					&& viewNode.getOriginalRef().equals(node)) {
				ret.add(viewNode);
			}
		}
		return ret;
	}

	public Icon getIcon() {
		// The user object must be an AbstractMLNode; a node without one has no icon.
		if (this.getUserObject() != null)
			return ((AbstractMLNode) this.getUserObject()).getIcon();
		else
			return null;
	}

	/**
	 * True only when the wrapped AbstractMLNode has a non-null location.
	 */
	public boolean hasLocation() {
		if (this.getUserObject() != null) {
			if (((AbstractMLNode) this.getUserObject()).getLocation() != null)
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * The display name is what JTree renders and what TreePath.toString joins into expand-state
	 * keys.
	 */
	public String toString() {
		return this.getName();
	}
}
