/*
 * Handles drops onto one target component, choosing a branch by the event's action string and the
 * inherited component's type. Endpoint-tree drops on an IncidentFrame invite either the selected
 * endpoint or a talkgroup's matching endpoints into the frame's node. Channel-tree drops add the
 * selected channels to that node. Agency-tree drops on an IwsDialogPanel move the dragged agency
 * to a new position among the root's children and then notify the tree model.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.IwsChannelTreeModel;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GhostDropManager extends AbstractGhostDropManager {

	private static Log log = LogFactory.getLog(GhostDropManager.class);

	public GhostDropManager(JComponent target) {
		super(target);
	}

	@Override
	public void ghostDropped(GhostDropEvent e) {
		String action = e.getAction();
		if (action.equals("endpoint tree") && component instanceof IncidentFrame) {
			// The first two branches map the drop point through the inherited getTranslatedPoint,
			// while the agency branch converts the screen point itself.
			Point p = getTranslatedPoint(e.getDropLocation());
			if (isInTarget(p)) {
				log.info(((IncidentFrame) component).getMLNode().getName());
				JTree tree = (JTree) e.getComponent();
				ViewNode selectedViewNode = (ViewNode) tree.getLastSelectedPathComponent();
				if (selectedViewNode == null) {
					return;
				}
				// For a talkgroup, the filter comes from the custom list whose name equals the
				// node's name; if several match, the last one wins. Each child's agency then
				// invites every endpoint whose id equals a criterion value, so a criterion value
				// "42" invites the agency child with id "42".
				if (selectedViewNode.getType().equals(ViewNode.NodeType.TALKGROUP)) {
					MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
					List<String> customList = listMgr.getAllTalkGroupList();
					FilterSet tgFilter = null;
					for (String list : customList) {
						MLNodeList listNode = listMgr.getList(list);
						if (listNode.getListName().equals(selectedViewNode.getName())) {
							tgFilter = listNode.getFilters();
						}
					}
					for (int i = 0; i < selectedViewNode.getChildCount(); i++) {
						ViewNode listNode = (ViewNode) selectedViewNode.getChildAt(i);
						MLNode agencyNode = (MLNode) listNode.getUserObject();
						for (Object stuff : tgFilter.getCriteria()) {
							Criterion criteria = (Criterion) stuff;
							for (int j = 0; j < agencyNode.getChildrenCount(); j++) {
								if (criteria.getValue().toString().equals(agencyNode.getChildren().get(j).getId())) {
									log.debug("Adding: " + agencyNode.getChildren().get(j).toString().split("/")[1] + " to " + ((IncidentFrame) component).getMLNode().getFormatedName());
									IncidentsFrame.getInstance().inviteEndpoint(((IncidentFrame) component).getMLNode(),
									    agencyNode.getChildren().get(j));
								}
							}
						}
					}
					// A talkgroup drop ends here, and the talkgroup node itself is never invited.
					return;
				}
				MLNode selectedNode = (MLNode) selectedViewNode.getUserObject();
				if (selectedNode == null || GuiUtils.isGenericGroupNode(selectedViewNode)) {
					log.debug("Generic Node is not supported");
					return;
				}
				if (GuiUtils.isResourceTree(tree) && GuiUtils.isAgencyNode(selectedViewNode)) {
					log.debug("Agency node for resource tree is not supported in Dnd");
					return;
				}

				log.debug(selectedNode + " is selected");
				IncidentsFrame.getInstance().inviteEndpoint(((IncidentFrame) component).getMLNode(), selectedNode);
			}
		}
		else if (action.equals("channel tree") && component instanceof IncidentFrame) {
			Point p = getTranslatedPoint(e.getDropLocation());
			if (isInTarget(p)) {
				IncidentsFrame.getInstance().addChannel(((IncidentFrame) component).getMLNode(), IwsChannelTreeModel.getInstance().getSelectedChannelsToAdd());
			}
		}
		else if (action.equals("agency tree") && component instanceof IwsDialogPanel) {

			Point point = e.getDropLocation();
			Point p = (Point) point.clone();
			// The event's point is in screen coordinates, so a clone is converted into the panel's
			// coordinates, leaving the event's point unchanged.
			SwingUtilities.convertPointFromScreen(p, component);
			if (!isInTarget(p)) {
				return;
			}

			JTree agencyTree = ((IwsDialogPanel) component).getAgencyJTree();
			TreePath agencyPath = agencyTree.getSelectionPath();
			if (agencyPath == null)
				return;
			Node agencyToMove = (Node) agencyPath.getLastPathComponent();

			// Path component 1 is the top-level agency under the root, so newIndex is that
			// agency's position in the root, whichever row of it was hit.
			TreePath path = agencyTree.getClosestPathForLocation(p.x, p.y);
			Object targetLoc = path.getLastPathComponent();
			Object newAgencyLocation = path.getPathComponent(1);
			RootNode parent = (RootNode) path.getPathComponent(0);
			int newIndex = parent.getIndexOfChild((AgencyNode) newAgencyLocation);
			int currentIndex = parent.getIndexOfChild(agencyToMove);
			if (currentIndex == newIndex) {
				return;
			}
			// When moving up onto a console row, the agency lands just after the target agency
			// instead of before it. For example, with current index 3 and the target at 1, the
			// index becomes 2. When moving down, the removal already shifts the target up one
			// place, so inserting at newIndex also lands after it.
			if (targetLoc instanceof ConsoleNode && currentIndex > newIndex) {
				newIndex++;
			}

			try {

				List children = parent.getChildren();
				if (children.contains(agencyToMove)) {
					parent.removeChild(agencyToMove);
					try {
						System.out.println("Inserting node at index = " + newIndex);
						children.add(newIndex, agencyToMove);
					}
					catch (IndexOutOfBoundsException oob) {
						// If the index is past the end of the list, the insert is retried one
						// position lower.
						children.add(newIndex - 1, agencyToMove);
					}

					// The moved node is re-parented, and then the model is told to fire a change
					// so the tree shows the new order.
					agencyToMove.setParent(parent);
					IwsAgencyTreeModel model = (IwsAgencyTreeModel) agencyTree.getModel();
					model.fireChangeEvent();
				}
			}
			catch (NodeNotExistException e1) {
				e1.printStackTrace();
			}

		}

	}

}
