/*
 * Builds a multi-root tree in which named groups sit under one root and hold agencies, sub-agency
 * groups and endpoints. buildModel creates only the root, wraps it in a MultiRootHierarchyModel
 * and registers this builder on it. Groups are then added with addTopLevelGroup and filled through
 * the group-name addNode, which finds its target group by name under the root. removeGroup and
 * removeNode take subtrees out again through removeRecursive.
 */
package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.Collection;

import net.dalnovan.ims.client.common.eplistview.model.MultiRootHierarchyModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;

public class MultiRootHierarchyBuilder extends AbstractTreeViewModelBuilder {

	/**
	 * Always returns null and adds nothing; nodes are placed through the overload that takes a
	 * group name.
	 */
	@Override
	public ViewNode<MLNode> addNode(ViewModel model, ViewNode node)	throws InvalidArgumentException {
		return null;
	}

	@Override
	public ViewModel buildModel(String rootName, Collection<MLNode> nodes) throws InvalidArgumentException {
        ViewNode root = this.createRoot(rootName);
        MultiRootHierarchyModel model = new MultiRootHierarchyModel(root);
        model.setBuilder(this);
        return model;
	}
	
    /**
     * Adds a top level group below the root; a talkgroup when the root is named "TG".
     * @param model
     * @param groupName
     * @return the group node
     * @throws InvalidArgumentException
     */
    public ViewNode addTopLevelGroup(ViewModel model, String groupName) throws InvalidArgumentException {
        ViewNode root = model.getFirstNode();
        ViewNode node;
        if (root.getName().equals("TG")) {
            node = this.addChildToParent(model, root, groupName, ViewNode.NodeType.TALKGROUP);
            
        } else {
            // Any root name other than exactly "TG" gives a generic group.
            node = this.addChildToParent(model, root, groupName, ViewNode.NodeType.GENERIC_GROUP);
        }    
        
        return node;
    }
    
	
	/**
     * @param model 
     * @param groupName - existing Group Name
     * @param node - an Agency, Sub-agency group or Endpoint ViewNode
     * @return the node passed in
     * @throws InvalidArgumentException
     */
    public ViewNode<MLNode> addNode(ViewModel model, String groupName, ViewNode node) throws InvalidArgumentException {
        ViewNode groupNode = this.findChildByName(model.getFirstNode(), groupName);
        // Agency nodes go straight under the group. Sub-agency group nodes go under an agency node
        // named after their MLNode's parent. Anything else is cast to an endpoint and placed under
        // its agency and, if it has one, its sub-agency group.
        if (node.isAgency()) {
            this.addChildToParent(model, groupNode, node);
        } else if (node.isSubAgencyGroup()) {
            String agencyStr = ((MLNode) node.getUserObject()).getParent().getName();
            ViewNode agency = this.addChildToParent(model, groupNode, agencyStr, ViewNode.NodeType.AGENCY);
            this.addChildToParent(model, agency, node);
        } else {
            EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
            ViewNode agency = this.addChildToParent(model, groupNode, epNode.getAgencyName(), ViewNode.NodeType.AGENCY);
            if (epNode.hasGroup()) {
                ViewNode subGroup = this.addChildToParent(model, agency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);
                this.addNodeInOrder(model, subGroup, node);
                // The agency's parent is the group node, so the whole path from the group down is
                // expanded again.
                ViewNode genericGroup = (ViewNode) agency.getParent();
                restoreExpandState(model, genericGroup);
                restoreExpandState(model, agency);
                restoreExpandState(model, subGroup);
            } else {
                this.addNodeInOrder(model, agency, node);
                ViewNode genericGroup = (ViewNode) agency.getParent();
                restoreExpandState(model, genericGroup);
                restoreExpandState(model, agency);
            }
        }
        return node;
    }

    public ViewNode<MLNode> removeGroup(ViewModel model, String groupName) throws InvalidArgumentException {
        ViewNode groupNode = this.findChildByName(model.getFirstNode(), groupName);
        ViewNode parent;
        
        // Returns the result of removeRecursive on the group, or null when no group has that name.
        if (groupNode != null) {
            parent = removeRecursive(model, groupNode);
            return parent;
        } else {
            return null;
        }
    }
    
    public ViewNode<MLNode> removeNode(ViewModel model, String groupName, MLNode node) throws InvalidArgumentException {
        ViewNode groupNode = model.getFirstNode().findChildByName(groupName);
        ViewNode viewNode=null;
        
        if (groupNode == null) {
            return null;
        }
        // Only the first view node found for the MLNode is removed, so a node present in several
        // branches keeps its other copies.
        viewNode = groupNode.findChildNodeRecursive(node);
        
        if (viewNode != null) {
            viewNode = removeRecursive(model, viewNode);
            return viewNode;
        } else {
            return null;
        }
    }
}
