/*
 * Item that PriorityQueue restarts with its position, stops, and finds by ids.
 */
package net.dalnovan.ims.client.common.priorityquque;

public interface Actor {

	public void start(int priority);
	public void stop();	
	public String getId();
	public String getSecondaryId();
	public String getTertiaryId();	
}
