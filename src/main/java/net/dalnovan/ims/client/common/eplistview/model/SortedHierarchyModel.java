/*
 * Tree model for the sorted hierarchy view: a single tree under one root, whose name selects the
 * base container for expand state. update adds nodes through the builder and opens the root when
 * it holds exactly one child, removes nodes one by one, and repaints on request; REMOVE_ALL and
 * other modes are ignored. The protected constructor lets subclasses keep this behaviour under
 * their own ViewType.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import java.util.List;
import java.util.Observable;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ObserverMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SortedHierarchyModel extends AbstractTreeModelBase {
	private static Log log = LogFactory.getLog(SortedHierarchyModel.class);

	public SortedHierarchyModel(ViewNode root) {
		this(root, ViewType.SORTED_HIERACHY_MODEL);
	}

	protected SortedHierarchyModel(ViewNode root, ViewType type) {
		super(root, type);
	}

	@Override
	public void update(Observable o, Object arg) {
		if(arg!=null) {
			ObserverMessage oMsg = (ObserverMessage)arg;
			List<MLNode> args = oMsg.getArguments();				
			if(ObserverMessage.Mode.ADD.equals(oMsg.getMode())){
				addOperation(oMsg.getCategory(), args);
				// Opening the root only when it holds exactly one child, as after its first child
				// is added, leaves later expansion to the user.
				if(getFirstNode().getChildCount()==1){
					getJTree().expandPath(getTreePathToRoot(getFirstNode()));
				}				
			}
			else if(ObserverMessage.Mode.REMOVE.equals(oMsg.getMode())){
				removeOperation(args);
			}
			else if(ObserverMessage.Mode.REMOVE_ALL.equals(oMsg.getMode())){
				//not support right now
			}
			else if(ObserverMessage.Mode.REPAINT.equals(oMsg.getMode())){
				getJTree().repaint();
			}
		}
	}


	private void removeOperation(List<MLNode> list){
		if(list!=null){
			ViewNode<MLNode> viewNode=null;
			for(MLNode node : list){
				try {
					// Each failing removal is logged and the rest still run.
					removeNode(node);
				} catch (InvalidArgumentException e) {
					log.warn("Contain null object when adding node to view model");
				}
			}
		}
	}

	@Override
	protected String findListNameForNode(ViewNode<MLNode> node) {
		if(node!=null){
			// Index 0 is the root itself, so every node in this model maps to the root's name.
			return node.getPath()[0].toString();
		}
		return null;
	}

}
