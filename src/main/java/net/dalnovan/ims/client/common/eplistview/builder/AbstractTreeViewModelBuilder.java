package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for tree-shaped builders. Subclasses decide where a node goes; removal here also prunes
 * ancestors left empty, stopping at generic groups and talkgroups.
 */
abstract class AbstractTreeViewModelBuilder extends AbstractViewModelBuilder{
	private static Log log = LogFactory.getLog(AbstractTreeViewModelBuilder.class);

	@Override
	public ViewNode<MLNode> addNode(ViewModel model, MLNode  mlNode)
			throws InvalidArgumentException {
		// Wraps the list node in a fresh view node and hands it to the subclass placement method.
		ViewNode<MLNode> node = new ViewNode<MLNode>(mlNode);		
		node = addNode(model, node);
		return node;
	}
	/**
	 * Implement the method which put the node to the right place
	 * @param model
	 * @param node
	 * @return
	 * @throws InvalidArgumentException
	 */
	public abstract ViewNode<MLNode> addNode(ViewModel model, ViewNode node) throws InvalidArgumentException;
				

	@Override
	public ViewNode<MLNode> removeNode(ViewModel model, MLNode node)  throws InvalidArgumentException {
		if(model==null|| node ==null){
			throw new  InvalidArgumentException("Builder", "model or target node should not be null");
		}
		// Only the first match in depth-first order is removed. If nothing matches,
		// removeRecursive returns null and the tree is unchanged.
		ViewNode viewNode = findFirstViewNode(model, node);		
		ViewNode parent = removeRecursive(model, viewNode);
		return parent;
	}
	
	/**
	 * Remove the node, and then every ancestor left empty except generic groups and talkgroups
	 * @param model
	 * @param node
	 * @return The parent of the topmost removed node
	 */
	public  ViewNode removeRecursive( ViewModel model, ViewNode node ){
		if(node==null) return null;
		// The model must be an AbstractTreeModelBase, or this cast throws.
		AbstractTreeModelBase modelBase = (AbstractTreeModelBase) model;
		// The parent is read first because the next step detaches the node from it.
		ViewNode parent = (ViewNode)node.getParent();
		ViewNode ret = parent;
		modelBase.removeNodeFromParent(node);
		// createRoot always makes a GENERIC_GROUP, so pruning never climbs past the root.
		if(!ViewNode.NodeType.GENERIC_GROUP.equals(parent.getType())&&
		   !ViewNode.NodeType.TALKGROUP.equals(parent.getType())&&parent.getChildCount()==0){
			ret = removeRecursive(model,parent);
		}
		return ret;
	}

	/**
	 * Find the child with the given name under the parent, or add it to the parent in order
	 * @param model
	 * @param parent
	 * @param childName
	 * @param type
	 * @return
	 * @throws InvalidArgumentException
	 */
	protected ViewNode addChildToParent(ViewModel model, ViewNode parent, String childName, ViewNode.NodeType type ) throws InvalidArgumentException {
		// The root's name selects which endpoint list the child id is looked up in. RESOURCE is
		// used only when the name parses to it; every other name falls back to IWS.
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		String listName = model.getFirstNode().getName();
		MLNode node = null;
		if(EndpointListTypeEnum.RESOURCE == EndpointListTypeEnum.parse(listName)){
			node = listMgr.getNodeById(childName, EndpointListTypeEnum.RESOURCE);
		}
		else
		{
			node = listMgr.getNodeById(childName, EndpointListTypeEnum.IWS);
		}
		// This searches the whole subtree under parent, not just its direct children, so a deeper
		// existing node for the same list node is reused.
		ViewNode child = findViewNode(parent, node);
		// Non-generic children are matched by the list node found for their id. Generic groups are
		// matched by name only.
		if(!ViewNode.NodeType.GENERIC_GROUP.equals(type)){
			if(child ==null){
				// An id with no list node is accepted only for talkgroups, which are then found or
				// created by name. Any other type fails here.
				if(node==null){
					if(ViewNode.NodeType.TALKGROUP.equals(type)){
						child = findChildByName(parent, childName);
						if(child!=null) return child;
						child = new ViewNode(type, childName);					
						addNodeInOrder(model, parent, child);					
						return child;
					}
					else 						
						throw new InvalidArgumentException("Data Integrity Error !!!");
				}				
				child = new ViewNode(node);					
				addNodeInOrder(model, parent, child);
			}
		}
		else {
			child = findChildByName(parent, childName);
			if(child!=null) return child;
			child = new ViewNode(type, childName);					
			addNodeInOrder(model, parent, child);
		}
		return child;
	}

	/**
	 * Restore the tree expand state of the node.
	 * @param model
	 * @param node
	 */
	protected void restoreExpandState(ViewModel model, ViewNode node) {
		if(model instanceof AbstractTreeModelBase ){
			AbstractTreeModelBase modelBase = (AbstractTreeModelBase) model;			
			modelBase.restoreExpandState(node);	
		}				
	}
	/**
	 * Add the child (which has children) to its parent node in order. If there is a child
	 * with the same name as the child parameter, skip the adding.
	 * @param model
	 * @param parent
	 * @param child
	 * @throws InvalidArgumentException
	 */
	protected ViewNode addChildToParent(ViewModel model,ViewNode parent, ViewNode child) throws InvalidArgumentException {
		// Only direct children are checked, and the match is by name. An existing child wins, and
		// the given child is then not inserted.
		ViewNode ret = parent.findChildByName(child.getName());
		if(ret==null){
			ret = child;
			addNodeInOrder(model, parent, ret);	
		}
		return ret;
	}
	
	/**
	 * Find the node using the name
	 * @param parent
	 * @param name
	 * @return
	 */
	protected ViewNode findChildByName(ViewNode parent, String name){
		return parent.findChildByName(name);
	}
	/**
	 * Add the node to the tree in alphabetical order
	 * @param model
	 * @param parent
	 * @param node
	 * @throws InvalidArgumentException
	 */
	protected void addNodeInOrder(ViewModel model, ViewNode parent, ViewNode node) throws InvalidArgumentException {
		AbstractTreeModelBase modelBase = (AbstractTreeModelBase) model;
		// The model cast above runs before this check, so a wrong model type fails even when both
		// nodes are given.
		if(parent==null||node==null){
			throw new  InvalidArgumentException("Builder", "Either parent or child node should not be null");
		}
		int index = findNextIndexOfChildren(parent, node);
		modelBase.insertNodeInto(node, parent, index);
	}
	/**
	 * Find the index which the node should be put to in its parent's children,
	 * @param parent
	 * @param node
	 * @return
	 */
	private int findNextIndexOfChildren(ViewNode parent, ViewNode node){
		// The new node goes before the first child whose text is greater, ignoring case, so equal
		// names land after existing ones. Example: with children "alpha" and "Charlie", "Bravo"
		// gets index 1. With no children it gets 0.
		int index=0;
		if(parent.getChildCount()==0) return index;
		Enumeration e = parent.children();
		while(e.hasMoreElements()){
			ViewNode current =(ViewNode) e.nextElement();
			if(current.toString().compareToIgnoreCase(node.toString())>0)
				break;
			index++;
		}
		return index;
	}
	protected ViewNode createRoot(String rootName) {		
		// A null name gives a root named "Root".
		if(rootName!=null) return new ViewNode( ViewNode.NodeType.GENERIC_GROUP,rootName);
		return new ViewNode( ViewNode.NodeType.GENERIC_GROUP,"Root");				
	}
	/**
	 * Find all associate view nodes in the tree. For TreeModel, nodes in different places may contain the same node 
	 * @param model
	 * @param node
	 * @return
	 */
	@Override
	public List findAllViewNodes(ViewModel model, MLNode node){
		// Collects every occurrence, since one list node can appear in several places. Nodes with
		// no user object, such as groups, never match.
		List<ViewNode<MLNode>> list = new ArrayList<ViewNode<MLNode>>();
		ViewNode<MLNode>	root = model.getFirstNode();
		Enumeration e = root.depthFirstEnumeration();
		while(e.hasMoreElements()){
			ViewNode viewNode = (ViewNode) e.nextElement();
			if(viewNode.getUserObject()!=null&&viewNode.getUserObject().equals(node)){
				list.add(viewNode);
			}	
		}
		return list;
	}
	/**
	 * Find the first node in the tree
	 * @param model
	 * @param node
	 * @return
	 */
	public ViewNode findFirstViewNode(ViewModel model, MLNode node){
		ViewNode<MLNode>	root = model.getFirstNode();
		Enumeration e = root.depthFirstEnumeration();
		while(e.hasMoreElements()){
			ViewNode viewNode = (ViewNode) e.nextElement();
			if(viewNode.getUserObject()!=null&&viewNode.getUserObject().equals(node)){
				return viewNode;
			}	
		}
		return null;
	}
	/**
	 * Find the first node under the parent
	 * @param parent
	 * @param node
	 * @return
	 */
	public ViewNode findViewNode(ViewNode parent, MLNode node){		
		Enumeration e = parent.depthFirstEnumeration();
		while(e.hasMoreElements()){
			ViewNode viewNode = (ViewNode) e.nextElement();
			if(viewNode.getUserObject()!=null&&viewNode.getUserObject().equals(node)){
				return viewNode;
			}	
		}
		return null;
	}
	/**
	 * Find the ViewNode using the name 
	 * @param model
	 * @param nodeName
	 * @return
	 */
	public ViewNode findViewNode(ViewModel model, String nodeName){
		ViewNode<MLNode>	root = model.getFirstNode();
		return root.finaChildByNameRecursive(nodeName);
	}
	
	@Override
	public ViewNode<MLNode> moveNode(ViewModel model, String parent, MLNode mlNode) throws InvalidArgumentException {
		// Remove first, then re-add, so addNode works out the new position from the node's current
		// data. The subclass's removeNode is the one that runs here.
		removeNode(model, mlNode);
		return addNode(model, mlNode);
	}
}
