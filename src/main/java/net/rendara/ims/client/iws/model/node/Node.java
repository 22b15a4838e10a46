/*
 * Abstract base for the tree model, in which each node has an alias, a name, an optional id, a
 * parent link and an ordered child list. Lookups scan direct children by id, name, alias or
 * endpoint URI and signal a miss with NodeNotExistException. The add methods first run such a
 * lookup and throw NodeExistsException on a hit; otherwise they insert the child and set its
 * parent. Subclasses supply deepCopy, selected and setRenderer.
 */
package net.rendara.ims.client.iws.model.node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Node {

	protected static Log log = LogFactory.getLog(Node.class);

	// /////////
	// ATTRIBUTES
	// /////////

	private String alias;
	private String name;
	/**
	 * This is null when the two-argument constructor is used. getChildUsingId and
	 * removeChildUsingId call getId().equals on each child, so a child without an id throws
	 * NullPointerException there.
	 */
	private Integer id;
	private Node parent;
	/**
	 * Protected so that subclasses can add and remove children directly, and setChildren can swap
	 * in another list.
	 */
	protected List<Node> children;
	private boolean expanded = false;

	// /////////
	// METHODS
	// /////////

	public Node(String alias, String name, Integer id) {
		this.alias = alias;
		this.name = name;
		this.id = id;
		children = new ArrayList<Node>();
	}

	public Node(String alias, String name) {
		this.alias = alias;
		this.name = name;
		children = new ArrayList<Node>();
	}

	// Copy constructor - does not copy children
	protected Node(Node node) {
		this.alias = node.alias;
		this.name = node.name;
		this.id = node.id;
		children = new ArrayList<Node>();
	}

	public abstract Node deepCopy(boolean copyChildren);

	// DEFINE ACTION FOR WHEN NODE IS SELECTED
	public abstract void selected();

	public abstract void setRenderer(DefaultTreeCellRenderer renderer);

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Walks parent links up to the root, inserting at the front each time. For root, group,
	 * endpoint, calling this on the endpoint returns [root, group, endpoint].
	 */
	public Object[] getTreePath() {
		List pathList = new ArrayList();

		Node node = this;
		pathList.add(0, node);
		node = node.getParentNode();
		while (node != null) {
			pathList.add(0, node);
			node = node.getParentNode();
		}

		return pathList.toArray();
	}

	public int getChildCount() {
		return children.size();
	}

	public int getAllChildrenCount() {
		return getAllChildrenCount(this);
	}

	/**
	 * Counts descendants but not the node itself. For example, a node with two children, one of
	 * which has three children, gives 2 + 3 = 5.
	 */
	private int getAllChildrenCount(Node node) {
		int count = node.getChildCount();
		synchronized (node) {
			Iterator i = node.getChildren().iterator();
			while (i.hasNext()) {
				Node childNode = (Node) i.next();
				if (childNode.getChildCount() > 0) {
					count += getAllChildrenCount(childNode);
				}
			}
		}
		return count;
	}

	public Node getChildAt(int index) {
		return children.get(index);
	}

	public int getIndexOfChild(Node child) {
		return children.indexOf(child);
	}

	/**
	 * Throws NodeNotExistException from getChildUsingId when no child has this id, instead of
	 * returning -1.
	 */
	public int getIndexOfChild(Integer id) throws NodeNotExistException {
		return children.indexOf(getChildUsingId(id));
	}

	/**
	 * Matches by equals, which Node does not override, so only the same instance is removed, and
	 * the child's parent link is left as it is.
	 */
	public void removeChild(Node childNode) throws NodeNotExistException {
		if (!children.remove(childNode)) {
			log.warn("Called Node.removeChild(), but " + childNode
					+ " doesn't exist.");
			throw new NodeNotExistException();
		}
	}

	public Node getChildUsingId(Integer id) throws NodeNotExistException {
		synchronized (children) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				if (node.getId().equals(id))
					return node;
			}
		}
		throw new NodeNotExistException(id);
	}

	public Node getChildUsingName(String name) throws NodeNotExistException {
		synchronized (children) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				if (node.getName().equals(name))
					return node;
			}
		}
		throw new NodeNotExistException();
	}

	/**
	 * Searches one level deep: it checks direct EndPointNode children and the children of direct
	 * PatchNode children, which are all cast to EndPointNode. An endpoint under a child patch that
	 * has this URI counts as a hit.
	 */
	public EndPointNode getChildEndPointUsingUri(IwsUri uri)
			throws NodeNotExistException {
		synchronized (children) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				if (node instanceof PatchNode) {
					Iterator it2 = node.getChildren().iterator();
					while (it2.hasNext()) {
						EndPointNode endPtNode = (EndPointNode) it2.next();
						if (endPtNode.getUri().equals(uri))
							return endPtNode;
					}
				}
				if (node instanceof EndPointNode) {
					EndPointNode endPtNode = (EndPointNode) node;
					if (endPtNode.getUri().equals(uri))
						return endPtNode;
				}
			}
		}
		throw new NodeNotExistException();
	}

	public void removeChildUsingId(Integer id) throws NodeNotExistException {
		synchronized (children) {
			Node nodeToDelete = null;
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				if (node.getId().equals(id)) {
					nodeToDelete = node;
					break;
				}
			}
			if (nodeToDelete != null) {
				children.remove(nodeToDelete);
				log.debug("removeChildUsingId() removed child from list "
						+ nodeToDelete);
			} else
				throw new NodeNotExistException();
		}
	}

	/**
	 * Only the list is emptied, and the removed children keep their parent links.
	 */
	public void clear() {
		synchronized (children) {
			children.clear();
			log.debug("child list cleared");
		}
	}

	/**
	 * Endpoints are checked for duplicates by URI through getChildEndPointUsingUri, so an endpoint
	 * already under a child patch also blocks the add. All other nodes are checked by name.
	 */
	public void addChild(Node child) throws NodeExistsException {
		if (child instanceof EndPointNode) {
			try {
				getChildEndPointUsingUri(((EndPointNode) child).getUri());
				log.warn("Called Node.addChild(), but " + child
						+ " already exists.");
				throw new NodeExistsException();
			} catch (NodeNotExistException e) {
				synchronized (this) {
					children.add(child);
					child.setParent(this);
				}
				log.debug("child " + child + " ADDED to list");
			}
		} else {
			try {
				getChildUsingName(child.getName());
				throw new NodeExistsException();
			} catch (NodeNotExistException e) {
				synchronized (this) {
					children.add(child);
					child.setParent(this);
				}
				log.debug("child " + child + " ADDED to list");
			}
		}
	}

	/**
	 * The duplicate check passes the child's alias to getChildUsingName, which compares it against
	 * the existing children's names. pos follows List.add, so a value outside 0..size throws
	 * IndexOutOfBoundsException.
	 */
	public void addChildAtPosition(Node child, int pos)
			throws NodeExistsException {
		try {
			getChildUsingName(child.getAlias());
			throw new NodeExistsException();
		} catch (NodeNotExistException e) {
			children.add(pos, child);
			child.setParent(this);
			log.debug("child " + child + " ADDED to list");
		}
	}

	public void addChildAtFirstPosition(Node child) throws NodeExistsException {
		try {
			getChildUsingName(child.getAlias());
			throw new NodeExistsException();
		} catch (NodeNotExistException e) {
			children.add(0, child);
			child.setParent(this);
			log.debug("child " + child + " ADDED to list");
		}
	}

	public void addChildAtLastPosition(Node child) throws NodeExistsException {
		try {
			getChildUsingName(child.getAlias());
			throw new NodeExistsException();
		} catch (NodeNotExistException e) {
			children.add(children.size(), child);
			child.setParent(this);
			log.debug("child " + child + " ADDED to list");
		}
	}

	/**
	 * Children that would be duplicates are skipped without notice, and the rest are added in list
	 * order.
	 */
	public void addChild(List childList) {
		Iterator it = childList.iterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();
			try {
				addChild(node);
			} catch (NodeExistsException e) {
			}
		}
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String toString() {
		return alias;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public Node getParentNode() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * Every node hashes to 0. Because equals is not overridden, hash-based collections still tell
	 * nodes apart by identity, only more slowly.
	 */
	public int hashCode() {
		return 0;
	}

	/**
	 * Returns the first child whose alias matches and casts it to IncidentNode, so a matching
	 * child of any other type throws ClassCastException.
	 */
	public IncidentNode getIncidentUsingAlias(String alias)
			throws NodeNotExistException {
		synchronized (children) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				if (node.getAlias().equals(alias))
					return (IncidentNode) node;
			}
		}
		throw new NodeNotExistException("IncidentNode for incident alias "
				+ alias + "not found.");
	}

	// Removes the last '1' in the alias, or else the last '0', and sets the name to the result
	private void removeStatusTag() {
		// For example, alias ab10 loses its last 1 and becomes ab0, and ab0 becomes ab. An alias
		// with neither digit is left alone, and name is not touched.
		StringBuffer strBuffer = new StringBuffer(alias);
		if (strBuffer.lastIndexOf("1") != -1) {
			strBuffer.deleteCharAt(strBuffer.lastIndexOf("1"));
			alias = strBuffer.toString();
			name = alias;
		} else if (strBuffer.lastIndexOf("0") != -1) {
			strBuffer.deleteCharAt(strBuffer.lastIndexOf("0"));
			alias = strBuffer.toString();
			name = alias;
		} else if (strBuffer.lastIndexOf("0") == -1) {
			return;
		}

	}
}
