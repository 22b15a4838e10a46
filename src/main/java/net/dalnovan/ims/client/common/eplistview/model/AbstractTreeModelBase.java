/*
 * Shared base for the Swing tree models of the endpoint list view: a DefaultTreeModel that hands
 * node insertion, removal and moves to a ViewModelBuilder, and restores expand state from the
 * MLNodeList containers registered with it. Subclasses receive ObserverMessage updates and call
 * addOperation and moveOperation, which pass each MLNode to the builder. restoreExpandState finds
 * the container for a node, asks it whether the node was expanded, and drives the attached JTree
 * so the node opens without forcing its collapsed ancestors open. Both the builder and the JTree
 * must be set before updates arrive.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.eplistview.builder.ViewModelBuilder;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.manager.MLNodeList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTreeModelBase extends DefaultTreeModel implements ViewModel {
	private static Log log = LogFactory.getLog(AbstractTreeModelBase.class);
	
	/**
	 * Performs all node insertion, removal and moves on this model; set through setBuilder.
	 */
	private ViewModelBuilder builder;
	/**
	 * Lists whose stored expand state is consulted; with one entry it is used for every node, with
	 * several the entry is chosen by findListNameForNode.
	 */
	private List<MLNodeList> baseContainers;
	private ViewType type;
	private JTree jTree;
	
	protected AbstractTreeModelBase(TreeNode root, ViewType type) {
		super(root);
		this.type=type;
		baseContainers = new ArrayList<MLNodeList>();
	}	
	
	public void setBuilder(ViewModelBuilder builder){
		this.builder=builder;
	}
	
	/**
	 * Only logs, so an in-place edit in the JTree leaves the node unchanged instead of
	 * DefaultTreeModel's default of replacing its user object.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		log.debug("Tree node has change to new value: "+newValue);
	}
	
	/**
	 * Requires the root passed to the constructor to be a ViewNode.
	 */
	public ViewNode<MLNode> getFirstNode(){
		return (ViewNode)getRoot();
	}
	
	/**
	 * getChild, insertNodeInto and removeNodeFromParent are synchronized on this model, so reads
	 * of children cannot interleave with inserts or removals made from another thread.
	 */
	@Override
    public synchronized Object getChild(Object parent, int index) {
        return super.getChild(parent, index);
    }
	
	/**
	 * Delegates to the builder, which decides where the node goes in this model.
	 */
	public ViewNode<MLNode> addNode(String groupName, MLNode node) throws InvalidArgumentException{
		return builder.addNode(this, node);
	}
	
	@Override
    public synchronized void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
		super.insertNodeInto(newChild, parent, index);
    }
	
	@Override
    public synchronized void removeNodeFromParent(MutableTreeNode node) {
		super.removeNodeFromParent(node);
    }
	
	public void removeNode(MLNode node) throws InvalidArgumentException{		
		builder.removeNode(this, node);
	}
	
	/**
	 * Adds each node in turn; an InvalidArgumentException for one node is logged and the loop goes
	 * on with the next.
	 */
	protected void addOperation(String listName, List<MLNode> list){
		for(MLNode node : list){
			try {
				addNode(listName, node);
			} catch (InvalidArgumentException e) {
				log.warn("Contain null object when adding node to view model");
			}
		}
	}
	
	/**
	 * Builds the path from the root down to node; it is used both for JTree calls and, through
	 * toString, as an expand-state key.
	 */
	public TreePath getTreePathToRoot(ViewNode<MLNode> node){
		return new TreePath(node.getPath());
	}
	
	/**
	 * When expand a tree node, we have to check its parent is expand too.
	 * Otherwise JTree will force to expand the parent node.
	 * Recursive to the worst case (root).
	 */
	private void getCollapseParent(ViewNode<MLNode> node, List<TreePath> parents){
		ViewNode<MLNode> parent = (ViewNode<MLNode>)node.getParent();
		TreePath parentPath = getTreePathToRoot(parent);
		// Stops at the root (path length 1), so the root itself is never checked or collected.
		if(parent==null||parent.getPath().length==1) return;
		else {
			boolean isExpand=false;
			MLNodeList container=null;
			if(baseContainers.size()==1){
				container = baseContainers.get(0);
			}
			else if(baseContainers.size()>1){
				String listName = findListNameForNode(parent);
				container = findBaseContainer(listName);
			}
			// Expand state is looked up first by the path string, then by the MLNode id when the
			// parent wraps one, otherwise by the display name.
			isExpand = container.isExpanded(parentPath.toString());
			if(!isExpand&& parent.getUserObject()!=null){
				MLNode mlNode = (MLNode)parent.getUserObject();
				isExpand = container.isExpanded(mlNode.getId());
			}
			else if(!isExpand){
				isExpand= container.isExpanded(parent.getName());
			}
			
			// Only ancestors not stored as expanded are collected, nearest first, so they can be
			// collapsed again after expandPath opens them.
			if(!isExpand){
				parents.add(parentPath);
			}
			// Example: for root > A > B > node, B is checked, the call recurses with B so A is
			// checked, and the next call stops because A's parent is the root.
			if(parent.getParent()!=null){
				getCollapseParent(parent, parents);
			}
			else return;
		}
	}
	
	private void collapseTreePathInList(List<TreePath> parents){
		for(TreePath path : parents){
			getJTree().collapsePath(path);
		}
	}
	protected abstract String findListNameForNode(ViewNode<MLNode> node);
	
	private void setExpandState(ViewNode<MLNode> node, boolean isExpand){
		TreePath path = getTreePathToRoot(node);
		// A false state does nothing; nodes are never collapsed by this method.
		if(isExpand) {
			TreePath parentPath = path.getParentPath();
			if(getJTree().isExpanded(parentPath)){
				getJTree().expandPath(path);
			}
			else{				
				// JTree.expandPath opens every ancestor, so ancestors stored as collapsed are
				// gathered first and collapsed again after the expansion; doing it in the other
				// order would leave them open.
				List<TreePath> parents = new ArrayList<TreePath>();
				getCollapseParent(node, parents);
				getJTree().expandPath(path);
				collapseTreePathInList(parents);
			}
		}
	}
	
	private void restoreExpandState(MLNodeList container, ViewNode node){
		// A null container, as when no base container is registered or no list name matches,
		// leaves the tree untouched.
		if(container!=null){
			boolean isExpand = false;
			TreePath path = getTreePathToRoot(node);
			isExpand = container.isExpanded(path.toString());
			if(!isExpand&&node.getUserObject()!=null){
				isExpand = container.isExpanded(node.getOriginalRef().getId());
			}
			else if(!isExpand){
				isExpand= container.isExpanded(node.getName());
			}

			setExpandState(node, isExpand);
		}
	}

	/**
	 * Picks the only container when one is registered, otherwise the one named by
	 * findListNameForNode; with none registered the call has no effect.
	 */
	public void restoreExpandState(ViewNode<MLNode> node){
		MLNodeList container=null;
		if(baseContainers.size()==1){
			container = baseContainers.get(0);
		}
		else if(baseContainers.size()>1){
			String listName = findListNameForNode(node);
			container = findBaseContainer(listName);
		}
		
		restoreExpandState(container, node);
	}
	
	public ViewType getType() {
		return type;
	}
	
	public JTree getJTree(){
		return jTree;
	}
	
	/**
	 * The tree must be set before the model receives updates.
	 * @param jTree
	 */
	public void setjTree(JTree jTree) {
		this.jTree = jTree;
	}
	
	public List getBaseContainers() {
		return baseContainers;
	}
	
	public void addBaseContainer(MLNodeList list) {
		this.baseContainers.add(list);
	}
	/**
	 * Finds the base container with the given list name.
	 * @param listName
	 * @return the matching container, or null if none matches
	 */
	public MLNodeList findBaseContainer(String listName) {
		MLNodeList ret = null;
		for(MLNodeList container : baseContainers){
			if(container.getListName().equals(listName)){
				ret = container;
				break;
			}
		}
		return ret;
	}
	
	public ViewNode<MLNode> moveNode(String groupName, MLNode node) throws InvalidArgumentException {
		return builder.moveNode(this,groupName,node);
	}
	
	protected void moveOperation(String groupName, List<MLNode> nodes) {
		if(nodes!=null){
			// The try surrounds the whole loop, so the first InvalidArgumentException stops the
			// remaining moves, unlike addOperation; a null list is ignored.
			try {
				for (MLNode node : nodes) {
					moveNode(groupName,node);
				}
			} catch (InvalidArgumentException e) {
				log.warn("Contain null object when moving node whin view model");
			}
		}
	}
}
