/*
 * Contract for storing, looking up, listing and removing nodes keyed by their string id.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.Collection;

import net.dalnovan.ims.client.model.MLNode;

public interface MLNodeManager {
	public void remove(MLNode node);
	
	public MLNode getNodeById(String id);
	
	public void put(String nodeId, MLNode node);
	
	public Collection<MLNode> values(); 
}
