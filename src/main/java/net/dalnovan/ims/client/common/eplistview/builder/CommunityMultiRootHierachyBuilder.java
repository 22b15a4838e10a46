/*
 * Places endpoint nodes into a named group of a multi-root tree, with one copy of each endpoint
 * per community it belongs to. addNode finds the group under the model's first node and, for
 * endpoint nodes only, picks a helper by whether the endpoint has communities and whether the API
 * version from AppContext is at least 1.5. Each helper gets its intermediate nodes from
 * addChildToParent, inserts the endpoint with addNodeInOrder and restores the expansion of the
 * nodes on that path. removeNode takes out every copy of the endpoint under the group, and
 * moveNode runs removeNode and then addNode.
 */
package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.Hierarchy;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommunityMultiRootHierachyBuilder extends MultiRootHierarchyBuilder {

    private static Log log = LogFactory.getLog(CommunityMultiRootHierachyBuilder.class);


    public CommunityMultiRootHierachyBuilder() {
        super();
    }

    /**
     * Nodes of any type other than ENDPOINT are returned unchanged and not added to the tree. With
     * several communities, the returned node is the copy in the first community branch.
     */
    @Override
    public ViewNode<MLNode> addNode(ViewModel model, String groupName, ViewNode node) throws InvalidArgumentException {
        ViewNode groupNode = this.findChildByName(model.getFirstNode(), groupName);
        if (ViewNode.NodeType.ENDPOINT == node.getType()) {
            EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
            List<String> communities = epNode.getCommunities();
            String country = epNode.getCountryName();
            if (communities != null) {
                // At API version 1.5 and above a country level sits between the group and the
                // communities or agencies; below 1.5, agencies or communities hang straight from
                // the group.
                if (AppContext.instance().getApiVersion() >= 1.5) {
                    populateWithCommunities(groupNode, model, communities, country, node);    
                } else {
                    populateWithCommunities(groupNode, model, communities, node);
                }
            } else {
                if (AppContext.instance().getApiVersion() >= 1.5) {
                    populateWithoutCommunity(groupNode, model, country, node);
                } else {
                    populateWithoutCommunity(groupNode, model, node);
                }
            }
            restoreExpandState(model, groupNode);
        }
        return node;
    }

    /**
     * Pre-1.5 layout is group, community, the endpoint's agency, an optional sub-agency group,
     * then the endpoint. Each community after the first gets a fresh ViewNode wrapping the same
     * EndpointMLNode, so every branch holds its own view node: for communities A and B, the
     * passed-in node goes under A and a new one goes under B.
     */
    private void populateWithCommunities(ViewNode root, ViewModel model, List<String> communities, ViewNode node) throws InvalidArgumentException {
        EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
        int counter = 0;
        for (String community : communities) {
            // The community branch is labelled with the id that GuiUtils derives from the
            // community name, not with the name itself.
            ViewNode comm = this.addChildToParent(model, root, GuiUtils.getCommunityIdfromName(community), ViewNode.NodeType.COMMUNITY);
            ViewNode agency = this.addChildToParent(model, comm, epNode.getAgencyName(), ViewNode.NodeType.AGENCY);
            // The post-increment means the test sees 0 on the first pass, so only later passes
            // build a new node.
            if (counter++ > 0) {
                node = new ViewNode<>(epNode);    
            }
            if (epNode.hasGroup()) {
                ViewNode subGroup = this.addChildToParent(model, agency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);
                this.addNodeInOrder(model, subGroup, node);
                // Expansion is restored from the top of the newly filled path downward: community,
                // then agency, then sub-group.
                restoreExpandState(model, comm);
                restoreExpandState(model, agency);
                restoreExpandState(model, subGroup);
            } else {
                this.addNodeInOrder(model, agency, node);
                restoreExpandState(model, comm);
                restoreExpandState(model, agency);
            }    
        }
        
    }

    /**
     * Pre-1.5 layout for an endpoint with no communities is group, agency, optional sub-agency
     * group, then the endpoint, with a single copy.
     */
    private void populateWithoutCommunity(ViewNode root, ViewModel model, ViewNode node) throws InvalidArgumentException {
        EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
        ViewNode agency = this.addChildToParent(model, root, epNode.getAgencyName(), ViewNode.NodeType.AGENCY);
        if (epNode.hasGroup()) {
            ViewNode subGroup = this.addChildToParent(model, agency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);
            this.addNodeInOrder(model, subGroup, node);
            
            restoreExpandState(model, agency);
            restoreExpandState(model, subGroup);
        } else {
            this.addNodeInOrder(model, agency, node);
            restoreExpandState(model, agency);
        }    
    }

    /**
     * API 1.5+ layout with communities. A chain of agency nodes is first built under the country
     * from getAgencies, outermost first. The endpoint is then placed only in the community
     * branches: country, community, one node for the last agency in the list, an optional
     * sub-agency group, then the endpoint. The country name is read from the endpoint.
     */
    private void populateWithCommunities(ViewNode root, ViewModel model, List<String> communities, String country, ViewNode node) throws InvalidArgumentException {
        EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
        ViewNode countryNode = this.addChildToParent(model, root, epNode.getCountryName(), ViewNode.NodeType.COUNTRY);
        ArrayList<Hierarchy> agencies = epNode.getAgencies();
        ViewNode topAgency = null;
        ViewNode bottomAgency = null;
        ViewNode previousNode = null;
        // Each agency hangs under the one before it. For [X, Y, Z] the result is country > X > Y >
        // Z, with Z as bottomAgency; for [X] alone, country > X is both top and bottom.
        for (int i = 0; i < agencies.size(); i++) {
            String uniqueName = agencies.get(i).getUniqueName();
            if (agencies.size() == 1) {
                topAgency = this.addChildToParent(model, countryNode, uniqueName, ViewNode.NodeType.AGENCY);
                bottomAgency = topAgency;
            } else {
                if (i == 0) {
                    topAgency = this.addChildToParent(model, countryNode, uniqueName, ViewNode.NodeType.AGENCY);
                    previousNode = topAgency;
                } else if (i == agencies.size() - 1) {
                    bottomAgency = this.addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
                } else {
                    previousNode = this.addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
                }
            }
        }
        int counter = 0;
        for (String community : communities) {
            ViewNode comm = this.addChildToParent(model, countryNode, GuiUtils.getCommunityIdfromName(community), ViewNode.NodeType.COMMUNITY);
            // Inside a community only the last agency in the list is used, as a direct child of
            // the community, rather than the full chain.
            ViewNode agency = this.addChildToParent(model, comm, agencies.get(agencies.size() - 1).getUniqueName(), ViewNode.NodeType.AGENCY);
            if (counter++ > 0) {
                node = new ViewNode<>(epNode);    
            }
            if (epNode.hasGroup()) {
                ViewNode subGroup = this.addChildToParent(model, agency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);
                this.addNodeInOrder(model, subGroup, node);
                restoreExpandState(model, comm);
                restoreExpandState(model, agency);
                restoreExpandState(model, subGroup);
            } else {
                this.addNodeInOrder(model, agency, node);
                restoreExpandState(model, comm);
                restoreExpandState(model, agency);
            }    
        }
    }

    /**
     * API 1.5+ layout without communities builds the same agency chain under the country as the
     * community case. The endpoint goes under the bottom agency, passing through a sub-agency
     * group when it has one.
     */
    private void populateWithoutCommunity(ViewNode root, ViewModel model, String country, ViewNode node) throws InvalidArgumentException {
        
        EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
        ViewNode countryNode = this.addChildToParent(model, root, epNode.getCountryName(), ViewNode.NodeType.COUNTRY);
        ArrayList<Hierarchy> agencies = epNode.getAgencies();
        ViewNode topAgency = null;
        ViewNode bottomAgency = null;
        ViewNode previousNode = null;
        for (int i = 0; i < agencies.size(); i++) {
            String uniqueName = agencies.get(i).getUniqueName();
            if (agencies.size() == 1) {
                topAgency = this.addChildToParent(model, countryNode, uniqueName, ViewNode.NodeType.AGENCY);
                bottomAgency = topAgency;
            } else {
                if (i == 0) {
                    topAgency = this.addChildToParent(model, countryNode, uniqueName, ViewNode.NodeType.AGENCY);
                    previousNode = topAgency;
                } else if (i == agencies.size() - 1) {
                    bottomAgency = this.addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
                } else {
                    previousNode = this.addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
                }
            }
        }
        if (epNode.hasGroup()) {
            ViewNode subGroup = this.addChildToParent(model, bottomAgency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);
            this.addNodeInOrder(model, subGroup, node);
            
            restoreExpandState(model, bottomAgency);
            restoreExpandState(model, subGroup);

        } else {
            this.addNodeInOrder(model, bottomAgency, node);
            restoreExpandState(model, countryNode);
            restoreExpandState(model, bottomAgency);
        }    
    }

    
   
    /**
     * An endpoint may appear once per community here, so every view node wrapping the MLNode under
     * the group is removed, not just one. Returns what the last removeRecursive call returned, or
     * null when no group matches or the list holds no copy.
     */
    @Override
    public ViewNode<MLNode> removeNode(ViewModel model, String groupName, MLNode node) throws InvalidArgumentException {
        ViewNode groupNode = model.getFirstNode().findChildByName(groupName);
        List<ViewNode> viewNodes = null;
        ViewNode parent = null;
        
        if (groupNode == null) {
            return null;
        }
        
        viewNodes = groupNode.findAllChildNodeRecursive(node);
        for (ViewNode viewNode : viewNodes) {
            parent = removeRecursive(model, viewNode);
        }
        return parent;
    }

    /**
     * Moves a node by removing it from the group and adding it again
     * @param model
     * @param parent - group name
     * @param mlNode
     * @return ViewNode<MLNode>
     * @throws InvalidArgumentException
     */
    @Override
    public ViewNode<MLNode> moveNode(ViewModel model, String parent, MLNode mlNode) throws InvalidArgumentException {
        removeNode(model, parent, mlNode);
        // This calls this class's addNode, so the moved MLNode is placed again only when its view
        // node is an endpoint; nodes of other kinds are removed and not re-added.
        ViewNode<MLNode> movedNode = addNode(model, parent, new ViewNode(mlNode));    
        return movedNode;
    }
    
}
