/*
 * Tree model whose root holds one top-level group per endpoint list, each group holding that
 * list's endpoints. Observer messages add, remove, move or repaint nodes, and REMOVE_ALL drops a
 * whole group; these all go through a MultiRootHierarchyBuilder. Editing a group name in the JTree
 * renames the list in the endpoint list manager, rebuilds the group under its new name, persists
 * the properties and refreshes the node. Expand state is looked up by the top-level group each
 * node sits under.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.eplistview.builder.MultiRootHierarchyBuilder;
import net.dalnovan.ims.client.common.eplistview.builder.ViewModelBuilder;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ObserverMessage;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiRootHierarchyModel extends AbstractTreeModelBase {
	private static Log log = LogFactory.getLog(MultiRootHierarchyModel.class);
	
	/**
	 * Same builder the base class holds, kept with its narrower type for the group operations;
	 * assigned only by setBuilder.
	 */
	MultiRootHierarchyBuilder builder;
	
	public MultiRootHierarchyModel(ViewNode<MLNode> root) {
		super(root, ViewType.MULTI_ROOT_HIERARCHY_MODEL);
	}

	@Override
	public void update(Observable o, Object arg) {
		if(arg!=null) {
			ObserverMessage oMsg = (ObserverMessage)arg;
			List<MLNode> args = oMsg.getArguments();				
			if(ObserverMessage.Mode.ADD.equals(oMsg.getMode())){
				addOperation(oMsg.getCategory(), args);
				// Row 0 is the root; it is opened after an add so the new groups and endpoints can
				// be seen.
				if(!getJTree().isExpanded(0)){
					getJTree().expandPath(getTreePathToRoot(getFirstNode()));
				}
			}
			else if(ObserverMessage.Mode.REMOVE.equals(oMsg.getMode())){
				removeOperation(oMsg.getCategory(), args);
			}
			else if(ObserverMessage.Mode.REMOVE_ALL.equals(oMsg.getMode())){
				// The message category is the name of the group handed to the builder for removal.
				removeGroup(oMsg.getCategory());
			}
			else if(ObserverMessage.Mode.REPAINT.equals(oMsg.getMode())){
				getJTree().repaint();
			}
			else if(ObserverMessage.Mode.REPOISTION.equals(oMsg.getMode())){
				moveOperation(oMsg.getCategory(), args);
			}
		}
	}
	
	protected void removeOperation(String listName, List<MLNode> list){
		if(list!=null){
			ViewNode<MLNode> viewNode=null;
			for(MLNode node : list){
				try {
					removeNode(listName, node);
				} catch (InvalidArgumentException e) {
					log.warn("Contain null object when adding node to view model");
				}
			}
		}
	}
	
	/**
	 * A builder failure is logged rather than thrown, and the returned node is only logged.
	 */
	private void removeGroup(String groupName) {
		ViewNode<MLNode> viewNode=null;
		try {
			viewNode = builder.removeGroup(this,groupName);
		} catch (InvalidArgumentException e) {
			log.warn("Contain null object when adding node to view model");
		}
		if(viewNode!=null){
			log.debug("parent of Removing node: "+viewNode.toString()); 
		}
	}

	/**
	 * A builder that is not a MultiRootHierarchyBuilder throws ClassCastException after the base
	 * class has already stored it.
	 */
	public void setBuilder(ViewModelBuilder builder){
		super.setBuilder(builder);
		this.builder=(MultiRootHierarchyBuilder)builder;
	}
	
	/**
	 * When node is Null then we know the add is for new group, so create a top level group here
	 */
	public ViewNode<MLNode> addNode(String groupName, MLNode node) throws InvalidArgumentException{
		ViewNode<MLNode> viewNode=null;
		if(node==null){
			viewNode = builder.addTopLevelGroup(this, groupName);
			//Make the new List visible
			getJTree().makeVisible(getTreePathToRoot(viewNode));
		}
		else {
			// Otherwise the node is wrapped in a new ViewNode, which takes its name and type from
			// the MLNode, and the builder places it under the group named groupName.
			viewNode = new ViewNode<MLNode>(node);
			viewNode = builder.addNode(this, groupName, viewNode);
		}
		return viewNode;
	}


	/**
	 * Same as the two-argument form, except that a new top-level group is shown under DisplayName;
	 * DisplayName applies only when node is null.
	 */
	public ViewNode<MLNode> addNode(String groupName, String DisplayName, MLNode node) throws InvalidArgumentException {
		ViewNode<MLNode> viewNode=null;
		if(node==null){
			viewNode = builder.addTopLevelGroup(this, groupName);
			viewNode.setName(DisplayName);
			//Make the new List visible
			getJTree().makeVisible(getTreePathToRoot(viewNode));
		}
		else {
			viewNode = new ViewNode<MLNode>(node);
			viewNode = builder.addNode(this, groupName, viewNode);
		}
		return viewNode;
	}


	/**
	 * A null node is ignored.
	 */
	protected void removeNode(String groupName, MLNode node) throws InvalidArgumentException{
		if(node==null) return;
		
		ViewNode viewNode = builder.removeNode(this, groupName, node);
		log.debug("parent of Removing node: "+viewNode); 
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		log.debug("Tree node has change to new value: "+newValue);
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		// A rename to an empty name, or to a name another list already has, is refused with a
		// warning dialog and leaves both the node and the list as they were.
		if(StringUtils.isEmpty(newValue.toString())){
			IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),"Empty List Name","List name can not be empty.",AbstractMLDialog.MessageType.WARNING_TYPE);
			d.showDialog();
			d.disposeDialog();
			return;
		}
		else if(listMgr.isListExist(newValue.toString())){
			StringBuilder builder = new StringBuilder("'");
			builder.append(newValue).append("' already exists !!!");
			IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),"List Exists",builder.toString(),AbstractMLDialog.MessageType.WARNING_TYPE);
			d.showDialog();
			d.disposeDialog();
			return;
		}
		// Renaming comes before persistIwsProperties so the new name is in place when the
		// properties are saved; nodeChanged then tells listeners to redraw the edited node.
		ViewNode viewNode = (ViewNode)path.getLastPathComponent();
		renameTopLevelList(viewNode, newValue.toString());
		AppContext.instance().persistIwsProperties();
		nodeChanged(viewNode);
	}

	/**
	 * Renames the list in the manager and sets its filters' id to the new name, then rebuilds the
	 * view: a new top-level group is created, every endpoint of the renamed list is added under
	 * it, and only then is the old group removed. The new group must exist first because each
	 * endpoint add names that group.
	 */
	protected void renameTopLevelList(ViewNode viewNode, String newName) {
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		String oldName = viewNode.getName();
		listMgr.renameList(oldName, newName);
		// getList(newName) relies on renameList having registered the list under the new name.
		listMgr.getList(newName).getFilters().setId(newName);

		try {
			addNode(newName, null);
			Collection<MLNode> c = listMgr.getAllEndpoints(newName);
			List<MLNode> list = new ArrayList<MLNode>(c);
			addOperation(newName, list);
			removeGroup(oldName);
		} catch (InvalidArgumentException e) {
			log.error(e);
		}
		
	}

	@Override
	protected String findListNameForNode(ViewNode<MLNode> node) {
		if(node!=null){
			// Index 1 is the top-level group under the root, and its toString is the group's name;
			// for root > Field > unit this gives Field.
			return node.getPath()[1].toString();
		}
		return null;
	}

}
