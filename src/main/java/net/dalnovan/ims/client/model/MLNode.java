package net.dalnovan.ims.client.model;

import java.util.Iterator;
import java.util.List;

/**
 * A node of the client model: an endpoint (IWS or resource), an incident or
 * talk group, a conduit, or one of the groupings the endpoint lists are built
 * from (country, agency, sub-agency group, community).
 */
public interface MLNode {

	/**
	 * The kind of a node; the text is the endpoint "Type" of the protocol and
	 * the value saved for a type filter.
	 */
	public enum NodeType {
		IWS("IWS"),
		RESOURCE("Resource"),
		INCIDENT("Incident"),
		TALKGROUP("TalkGroup"),
		CONDUIT("Conduit"),
		COUNTRY("Country"),
		AGENCY("Agency"),
		GROUP("Group"),
		COMMUNITY("Community"),
		DUMB("Dumb"),
		UNKNOWN("unknown")
		;

		private final String value;

		NodeType(String value) {
			this.value = value;
		}

		public static final NodeType parse(String text) {
			if (text != null) {
				for (NodeType val : values()) {
					if (val.value.equals(text)) {
						return val;
					}
				}
			}
			return UNKNOWN;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * The state of a node; ACTIVE is "up" on the protocol. HIDDEN is an endpoint
	 * known only as an incident member, REMOVED one the server no longer has.
	 */
	public enum NodeState {
		ACTIVE("up"),
		BUSY("busy"),
		OFFLINE("offline"),
		DOWN("down"),
		HIDDEN("hidden"),
		REMOVED("removed"),
		UNKNOWN("unknown")
		;

		private final String value;

		NodeState(String value) {
			this.value = value;
		}

		public static final NodeState parse(String text) {
			if (text != null) {
				for (NodeState val : values()) {
					if (val.value.equals(text)) {
						return val;
					}
				}
			}
			return UNKNOWN;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public String getId();

	public String getName();

	/** the name as it reads, the id when there is no name */
	public String getNaturalName();

	/** the name to show a user, qualified where the node type needs it */
	public String getFormatedName();

	public NodeType getNodeType();

	public NodeState getState();

	public boolean isActive();

	public void setDownState();

	/** the time of the last change of state */
	public long getTimeStamp();

	public void setTimeStamp(long timeStamp);

	public void setIconIndex(String iconIndex);

	public MLNode getParent();

	public void setParent(MLNode parent);

	public void addChild(MLNode child);

	public void removeChild(MLNode child);

	public List<MLNode> getChildren();

	public int getChildrenCount();

	/** iterates over all nodes below this one, depth first */
	public Iterator<MLNode> iterator();

	public void dispose();
}
