/*
 * Mutable pair of an expanded flag and a last-read time in milliseconds. MLNodeList refreshes the
 * time on expand, and MLNodeSweeper discards entries older than its threshold.
 */
package net.dalnovan.ims.client.model.manager;

public class TreeNodeExpandState  {
	
	private boolean isExpand;
	private long lastReadTime;

	public TreeNodeExpandState(boolean isExpand, long lastRead) {
		this.isExpand = isExpand;
		this.lastReadTime = lastRead;
	}

	public boolean getIsExpand() {
		return isExpand;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}
	
	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	
}
