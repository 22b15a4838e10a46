package net.dalnovan.ims.client.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import net.rendara.ims.client.iws.common.IwsUri;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The state, naming and tree links every node shares. Two nodes are equal when
 * they are of the same type and have the same id.
 */
public abstract class AbstractMLNode implements MLNode {
	private static Log logger = LogFactory.getLog(AbstractMLNode.class);

	private final String id;
	private final NodeType nodeType;
	private IwsUri uri;
	private String name;
	private String iconIndex;
	private NodeState state = NodeState.UNKNOWN;
	private NodeState lastState = NodeState.UNKNOWN;
	private boolean stateChanged;
	private long timeStamp = System.currentTimeMillis();
	private Location location;
	private boolean talkGroupState;
	private MLNode parent;
	private List<MLNode> children = new ArrayList<MLNode>();

	protected AbstractMLNode(String id, IwsUri uri, NodeType type) {
		this.id = id;
		this.uri = uri;
		this.nodeType = type;
	}

	/**
	 * Makes the node of the given type.
	 * 
	 * @param id
	 * @param uri may be null
	 * @param type
	 * @return the node, null for a type that has no node class
	 */
	public static AbstractMLNode newInstance(String id, IwsUri uri, NodeType type) {
		AbstractMLNode node = null;
		switch (type) {
			case IWS:
				node = new IwsMLNode(id, uri);
				break;
			case RESOURCE:
				node = new ResourceMLNode(id, uri);
				break;
			case INCIDENT:
			case TALKGROUP:
				node = new IncidentMLNode(id, uri, type);
				break;
			case CONDUIT:
				node = new ConduitNode(id, uri);
				break;
			case AGENCY:
				node = new AgencyMLNode(id, uri);
				break;
			case GROUP:
				node = new GroupMLNode(id, uri);
				break;
			case COUNTRY:
				node = new CountryMLNode(id, uri);
				break;
			case COMMUNITY:
			case DUMB:
				node = new GenericNode(id, uri, type);
				break;
			default:
				logger.warn("No node for type: " + type);
				break;
		}
		return node;
	}

	/**
	 * Makes the node an IMS uri stands for: "IWS" an IWS, "CHAN" a resource,
	 * "PATCH" a conduit, "IMS" an incident.
	 */
	public static AbstractMLNode newInstance(String id, IwsUri uri) {
		NodeType type = NodeType.UNKNOWN;
		String uriType = uri.getUriType();
		if ("IWS".equals(uriType)) {
			type = NodeType.IWS;
		} else if ("CHAN".equals(uriType)) {
			type = NodeType.RESOURCE;
		} else if ("PATCH".equals(uriType)) {
			type = NodeType.CONDUIT;
		} else if ("IMS".equals(uriType)) {
			type = NodeType.INCIDENT;
		}
		AbstractMLNode node = newInstance(id, uri, type);
		if (node != null) {
			node.setName(uri.getUriTag());
		}
		return node;
	}

	public String getId() {
		return id;
	}

	public IwsUri getUri() {
		return uri;
	}

	public void setUri(IwsUri uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNaturalName() {
		return name != null ? name : id;
	}

	public String getFormatedName() {
		return getNaturalName();
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public NodeState getState() {
		return state;
	}

	public void setState(NodeState state) {
		if (state != null && this.state != state) {
			this.lastState = this.state;
			this.state = state;
			this.stateChanged = true;
			this.timeStamp = System.currentTimeMillis();
		}
	}

	public NodeState getLastState() {
		return lastState;
	}

	public boolean hasStateChanged() {
		return stateChanged;
	}

	protected void clearStateChange() {
		stateChanged = false;
	}

	public boolean isActive() {
		return NodeState.ACTIVE == state;
	}

	public void setAlive() {
		setState(NodeState.ACTIVE);
	}

	public void setBusy() {
		setState(NodeState.BUSY);
	}

	public void setOffline() {
		setState(NodeState.OFFLINE);
	}

	public void setDownState() {
		setState(NodeState.DOWN);
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/** whether the endpoint can join talk groups ("talkgroup" capability) */
	public boolean getTalkGroupState() {
		return talkGroupState;
	}

	public void setTalkGroupState(boolean talkGroupState) {
		this.talkGroupState = talkGroupState;
	}

	public String getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(String iconIndex) {
		this.iconIndex = iconIndex;
	}

	/** only endpoints have icons */
	public Icon getIcon() {
		return null;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public MLNode getParent() {
		return parent;
	}

	public void setParent(MLNode parent) {
		this.parent = parent;
	}

	/**
	 * Adds the child unless it is already there. The child's parent is left
	 * as it is: an endpoint is a child of its group and of its incidents.
	 */
	public synchronized void addChild(MLNode child) {
		if (child != null && !children.contains(child)) {
			children.add(child);
		}
	}

	public synchronized void removeChild(MLNode child) {
		children.remove(child);
	}

	public List<MLNode> getChildren() {
		return children;
	}

	public int getChildrenCount() {
		return children.size();
	}

	public synchronized MLNode getChildById(String id) {
		for (MLNode child : children) {
			if (child.getId() != null && child.getId().equals(id)) {
				return child;
			}
		}
		return null;
	}

	public Iterator<MLNode> iterator() {
		List<MLNode> all = new ArrayList<MLNode>();
		collectDescendants(this, all);
		return all.iterator();
	}

	private static void collectDescendants(MLNode node, List<MLNode> all) {
		for (MLNode child : new ArrayList<MLNode>(node.getChildren())) {
			all.add(child);
			collectDescendants(child, all);
		}
	}

	public void dispose() {
		children.clear();
		parent = null;
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + nodeType.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MLNode)) {
			return false;
		}
		MLNode other = (MLNode) obj;
		return nodeType == other.getNodeType() && (id == null ? other.getId() == null : id.equals(other.getId()));
	}

	/** type/id, e.g. "IWS/1001" */
	@Override
	public String toString() {
		return nodeType + "/" + id;
	}
}
