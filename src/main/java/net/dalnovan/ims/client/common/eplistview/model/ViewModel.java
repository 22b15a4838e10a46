/*
 * Contract shared by the endpoint list view models: each is an Observer fed ObserverMessage
 * updates, adds, removes and moves MLNodes, and exposes its first tree node, its base containers
 * and a ViewType naming its kind.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import java.util.List;
import java.util.Observer;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;

public interface ViewModel extends Observer {
	public ViewType getType();
	
	public ViewNode<MLNode> addNode(String groupName, MLNode node) throws InvalidArgumentException;
	public void removeNode(MLNode node) throws InvalidArgumentException;
	public ViewNode<MLNode> moveNode(String groupName, MLNode node) throws InvalidArgumentException;
	
	public ViewNode<MLNode> getFirstNode();
	public List getBaseContainers();
	
	public enum ViewType {
		SORTED_LIST, SORTED_HIERACHY_MODEL, MUTABLE_HIERACHY_MODEL, 
		MULTI_ROOT_HIERARCHY_MODEL,
		GEOGRAPHIC_HIERACHY_MODEL,
		COMMUNITY_HIERACHY_MODEL,
		COMMUNITY_MULTI_ROOT_HIERACHY_MODEL
	};
}
