/*
 * Builds and maintains a tree that groups active endpoints under communities and agencies.
 * buildModel makes a generic-group root, passes each active node through addNode, and only then
 * attaches itself to the model. addNode places endpoint nodes only: from API version 1.5 it nests
 * them under a country and a chain of agency levels, otherwise directly under community or agency.
 * An endpoint with several communities appears once per community as separate view nodes sharing
 * one MLNode, so removeNode removes each of them and prunes emptied ancestors. Intermediate nodes
 * are found or created through the inherited addChildToParent, which keeps children in
 * case-insensitive alphabetical order.
 */
package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalnovan.ims.client.common.eplistview.model.CommunityHierachyModel;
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

public class CommunityHierachyModelBuilder  extends AbstractTreeViewModelBuilder {
	private static Log log = LogFactory.getLog(CommunityHierachyModelBuilder.class);

	@Override
	public ViewModel buildModel(String rootName, Collection<MLNode> nodes)
			throws InvalidArgumentException {
		// The root exists before the null check; a null rootName gives a root named "Root".
		ViewNode root = createRoot(rootName);
		CommunityHierachyModel viewModel = new CommunityHierachyModel(root);
		if(nodes==null) {
			throw new  InvalidArgumentException("Builder", "The node collectionshould not be null");
			
		}
		for(MLNode mlNode: nodes){
			// Inactive nodes are filtered only here; later addNode calls do not check activity.
			if(mlNode.isActive() == false) continue;
			ViewNode<MLNode> viewNode = new ViewNode(mlNode);			
			addNode(viewModel,viewNode);
		}
		viewModel.setBuilder(this);
		return viewModel; 
	}
	
	@Override
	public ViewNode<MLNode> addNode(ViewModel model,
			ViewNode node)
			throws InvalidArgumentException {

		ViewNode root = model.getFirstNode();
		// Any non-endpoint node is returned unchanged without being inserted.
		if(ViewNode.NodeType.ENDPOINT==node.getType()){
			EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
			List<String> communities = epNode.getCommunities();
			String country = epNode.getCountryName();
			// An empty but non-null list takes the community path, whose loop then adds nothing,
			// so the endpoint is not placed.
			if(communities!=null){
				if(AppContext.instance().getApiVersion()>=1.5){
					populateWithCommunities(root, model, communities,country, node);
				}else{
					populateWithCommunities(root, model, communities, node);
				}
			}
			else{
				if(AppContext.instance().getApiVersion()>=1.5){
					populateWithoutCommunity(root, model,country, node);
				}else{
					populateWithoutCommunity(root, model, node);
				}	
			}
		}
		return node;
	}

	/**
	 * For each community, finds or creates community, then agency, then the optional sub-agency
	 * named by the group id, and inserts the endpoint at the deepest of these. The first community
	 * uses the given node, which addNode returns; later ones get fresh copies.
	 */
	private void populateWithCommunities(ViewNode root, ViewModel model,
			List<String> communities,ViewNode node) throws InvalidArgumentException {
		int counter = 0;
		EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();

		for(String community: communities){
			// Community, agency and sub-agency names must resolve to nodes in the endpoint list
			// manager, or addChildToParent throws.
			ViewNode comm = addChildToParent(model, root, GuiUtils.getCommunityIdfromName(community), ViewNode.NodeType.COMMUNITY);			
			ViewNode agency = addChildToParent(model, comm, epNode.getAgencyName(), ViewNode.NodeType.AGENCY);
			// a view node has a single parent, so every further community gets its own copy
			if(counter++>0) node = new ViewNode<MLNode>(epNode);
			if(epNode.hasGroup()) {
				ViewNode subGroup = addChildToParent(model, agency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);							
				addNodeInOrder(model, subGroup, node);
				// Expand state is restored only after the insert, so the newly filled branches
				// reopen as they were.
				restoreExpandState(model, comm);
				restoreExpandState(model, agency);
				restoreExpandState(model, subGroup);
			}				
			else{
				addNodeInOrder(model, agency, node);										
				restoreExpandState(model, comm);
				restoreExpandState(model, agency);
			}						
		}	
		
	}

	/**
	 * Older API layout: agency sits directly under the root, with no community level.
	 */
	private void populateWithoutCommunity(ViewNode root, ViewModel model,  ViewNode node) throws InvalidArgumentException {
		EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
		ViewNode agency = addChildToParent(model, root, epNode.getAgencyName(), ViewNode.NodeType.AGENCY);
		if(epNode.hasGroup()) {
			ViewNode subGroup = addChildToParent(model, agency, epNode.getGroupId(),ViewNode.NodeType.SUB_AGENCY);							
			addNodeInOrder(model, subGroup, node);
			restoreExpandState(model, agency);
			restoreExpandState(model, subGroup);					
		}		
		else {
			addNodeInOrder(model, agency, node);
			restoreExpandState(model, agency);
		}
	}
	
	/**
	 * First builds a chain of agency levels under the country node, then, per community, hangs the
	 * endpoint under community and the last agency's unique name. With agencies [A, B, C] the
	 * chain is Country/A/B/C, uniqueName ends as C, and each community gets
	 * Country/community/C/endpoint.
	 */
	private void populateWithCommunities(ViewNode root, ViewModel model,
			List<String> communities, String country, ViewNode node) throws InvalidArgumentException {
		int counter = 0;
		EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
		ViewNode Country = addChildToParent(model, root, epNode.getCountryName(), ViewNode.NodeType.COUNTRY);
		ArrayList<Hierarchy> agencies = epNode.getAgencies();
		
		ViewNode topAgency = null;
		ViewNode bottomAgency = null;
		ViewNode previousNode = null;

		// chain the agencies under the country, each one nested in the previous
		String uniqueName = "";
		// Size 1: A goes under Country as both top and bottom. Size 2: A under Country, B under A
		// as bottom. Middle levels move previousNode down one step each.
		for (int i = 0; i < agencies.size(); i++) {
			uniqueName = agencies.get(i).getUniqueName();

			if(agencies.size()==1) {
				topAgency = addChildToParent(model, Country, uniqueName, ViewNode.NodeType.AGENCY);
				bottomAgency = topAgency;
			}
			else {
				if(i==0) {
					topAgency = addChildToParent(model, Country, uniqueName, ViewNode.NodeType.AGENCY);
					previousNode = topAgency;
				} 
				else if( i == agencies.size() -1) {
					bottomAgency = addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
				}
				else {
					previousNode = addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
				}
			}
		}

		for(String community: communities){
			ViewNode comm = addChildToParent(model, Country, GuiUtils.getCommunityIdfromName(community), ViewNode.NodeType.COMMUNITY);			
			// Only the last agency of the chain is repeated under each community; the intermediate
			// levels are not.
			ViewNode agency = addChildToParent(model, comm, uniqueName, ViewNode.NodeType.AGENCY);
			// a view node has a single parent, so every further community gets its own copy
			if(counter++>0) node = new ViewNode<MLNode>(epNode);
			if(epNode.hasGroup()) {
				ViewNode subGroup = addChildToParent(model, agency, epNode.getGroupId(), ViewNode.NodeType.SUB_AGENCY);							
				addNodeInOrder(model, subGroup, node);
				restoreExpandState(model, comm);
				restoreExpandState(model, agency);
				restoreExpandState(model, subGroup);
			}				
			else{
				addNodeInOrder(model, agency, node);										
				restoreExpandState(model, comm);
				restoreExpandState(model, agency);
			}						
		}	
		
	}

	/**
	 * Same country and agency chain as the community variant, but the endpoint goes under the
	 * bottom agency, or its sub-agency when it has a group.
	 */
	private void populateWithoutCommunity(ViewNode root, ViewModel model, String country, ViewNode node) throws InvalidArgumentException {
		EndpointMLNode epNode = (EndpointMLNode) node.getOriginalRef();
		ViewNode Country = addChildToParent(model, root, epNode.getCountryName(), ViewNode.NodeType.COUNTRY);
		ArrayList<Hierarchy> agencies = epNode.getAgencies();
		
		ViewNode topAgency = null;
		ViewNode bottomAgency = null;
		ViewNode previousNode = null;

		// chain the agencies under the country, each one nested in the previous
		String uniqueName = "";
		for (int i = 0; i < agencies.size(); i++) {
			uniqueName = agencies.get(i).getUniqueName();

			if(agencies.size()==1) {
				topAgency = addChildToParent(model, Country, uniqueName, ViewNode.NodeType.AGENCY);
				bottomAgency = topAgency;
			}
			else {
				if(i==0) {
					topAgency = addChildToParent(model, Country, uniqueName, ViewNode.NodeType.AGENCY);
					previousNode = topAgency;
				} 
				else if( i == agencies.size() -1) {
					bottomAgency = addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
				}
				else {
					previousNode = addChildToParent(model, previousNode, uniqueName, ViewNode.NodeType.AGENCY);
				}
			}
		}
		if(epNode.hasGroup()) {
			ViewNode subGroup = addChildToParent(model, bottomAgency, epNode.getGroupId(),ViewNode.NodeType.SUB_AGENCY);							
			addNodeInOrder(model, subGroup, node);
			restoreExpandState(model, bottomAgency);
			restoreExpandState(model, subGroup);					
		}		
		else {
			addNodeInOrder(model, bottomAgency, node);
			restoreExpandState(model, Country);
			restoreExpandState(model, bottomAgency);
		}
	}



	/**
	 * Overrides the base version, which removes only the first match, because one endpoint may sit
	 * under several communities.
	 */
	@Override
	public ViewNode<MLNode> removeNode(ViewModel model, MLNode  node)  throws InvalidArgumentException {
		if(model==null|| node ==null){
			throw new  InvalidArgumentException("Builder", "model or target node should not be null");
		}
		List<ViewNode> viewNodes = findAllViewNodes(model, node);
		ViewNode parent = null;
		for(ViewNode viewNode: viewNodes){
			// Each removal prunes empty ancestors up to a generic group or talkgroup; the returned
			// parent is the one from the last removal, or null when no view node matched.
			parent = removeRecursive(model, viewNode);
		}
		return parent;
	}
}
