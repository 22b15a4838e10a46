/*
 * buildModel wraps a new root in a SortedHierarchyModel, passes a view node for each active MLNode
 * to addNode, and then registers this builder on the model. addNode places each node according to
 * its kind under agency and sub-agency nodes obtained from addChildToParent, restoring expansion
 * along an endpoint's path.
 */
package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.Collection;

import net.dalnovan.ims.client.common.eplistview.model.SortedHierarchyModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.GroupMLNode;
import net.dalnovan.ims.client.model.MLNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This builder produces a model with ROOT being the base node
 * and the active nodes grouped by agency. 
 * <pre>
 *  ROOT
 *      Agency
 *          Sub-agency group
 *              Endpoint          
 * </pre>
 */

class SortedHierarchyModelBuilder extends AbstractTreeViewModelBuilder {

	private static Log log = LogFactory.getLog(SortedHierarchyModelBuilder.class);

	public SortedHierarchyModelBuilder() {
		super();
	}

	@Override
	public ViewModel buildModel(String rootName, Collection<MLNode> nodes) throws InvalidArgumentException {
        ViewNode root = this.createRoot(rootName);
        SortedHierarchyModel model = new SortedHierarchyModel(root);
        
        // A null collection throws InvalidArgumentException after the root and model exist but
        // before any node is added.
        if (nodes == null) {
        	throw new InvalidArgumentException("Builder", "The node collection" +
        	"should not be null");
        }
        
        for (MLNode mlNode : nodes) {
            // Inactive nodes are skipped and never appear in the model.
            if (mlNode.isActive()) {
                ViewNode<MLNode> viewNode = new ViewNode<MLNode>(mlNode);
                this.addNode(model, viewNode);    
            }
            
		}
        // The builder is attached only after the initial nodes are in place.
        model.setBuilder(this);
        return model;
	}

    @Override
    public ViewNode<MLNode> addNode(ViewModel model, ViewNode node) throws InvalidArgumentException {
        ViewNode root = model.getFirstNode();
        if (node.isAgency()) {
            this.addChildToParent(model, root, node);
        } else if (node.isSubAgencyGroup()) {
            String groupId = ((GroupMLNode) node.getUserObject()).getId();
            String agencyId = ((MLNode) node.getUserObject()).getParent().getNaturalName();
            ViewNode agency = this.addChildToParent(model, root, agencyId, ViewNode.NodeType.AGENCY);
            this.addChildToParent(model, agency, groupId, ViewNode.NodeType.SUB_AGENCY);
        } else {
            // Endpoints go under their agency and, when they have a group, under a sub-agency node
            // named by the group id, in the order that addNodeInOrder keeps.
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
        return node;
    }


}
