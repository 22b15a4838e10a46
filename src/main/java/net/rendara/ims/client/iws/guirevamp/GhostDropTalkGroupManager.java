/*
 * Handles GhostDropEvent drops on two kinds of target: an incident frame that receives nodes
 * dragged from an endpoint tree, and a dialog panel whose agency tree can be reordered by
 * dragging. For the incident frame, ghostDropped checks the selected tree node and passes it to
 * identifyAndInvite. identifyAndInvite resolves that node into endpoint nodes, gets a media
 * channel for each from getChannel, and hands each one to sendInviteToTIM. These methods use a
 * TIMcommunicator built from the CONFIG_TIM_ADDRESS setting, and refusals or failures are shown
 * through displayDialogBox. For the agency panel, the dragged agency moves to a new index among
 * the root's children and the tree model fires a change event.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.atTeam.Tim;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GhostDropTalkGroupManager extends AbstractGhostDropManager {

	private static Log log = LogFactory.getLog(GhostDropTalkGroupManager.class);
	
	public GhostDropTalkGroupManager(JComponent target) {
		super(target);
		
	}
	
	/**
	 * Shows a non-modal warning with a single OK button over the IncidentsFrame instance; the
	 * returnValue listener is empty, so the user's answer is never acted on.
	 */
	private void displayDialogBox(String Title, String Body) {
		MessageMLDialog dialog = new MessageMLDialog(
				IncidentsFrame.getInstance(),
				Title,
				Body,
				AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
			dialog.setModal(false);
			dialog.addPropertyChangeListener("returnValue",
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
						}
					});
			dialog.showDialog();
	}
	
	/**
	 * Every invite made from one drop shares a single isManaged flag, which is true only when TIM
	 * reports the incident's talk group type as exactly "MANAGED".
	 */
	private void identifyAndInvite(ViewNode selectedViewNode){
		TIMcommunicator TIM = new TIMcommunicator(
				SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
		
		boolean isManaged = TIM.getTalkGroupType(((IncidentFrame)component).
				getMLNode().getFormatedName()).equals("MANAGED");
		
		int channel = -1;
		// For a talk group node, the filter set comes from the endpoint list whose name matches
		// the node's name, and if several lists match, the last one wins. Each child's endpoint is
		// then matched against the filter's criteria by comparing each criterion value's string
		// form with the ids of that endpoint's children.
		if (selectedViewNode.getType().equals(ViewNode.NodeType.TALKGROUP)){					
			MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();	
			List<String> customList = listMgr.getAllTalkGroupList();
			FilterSet tgFilter = null;
			
			for (String list : customList){
				if (listMgr.getList(list).getListName().equals(selectedViewNode.getName())) {
					tgFilter = listMgr.getList(list).getFilters();
				}
			}		
			
			for (int i = 0; i < selectedViewNode.getChildCount(); i++){	
				ViewNode listNode = (ViewNode)selectedViewNode.getChildAt(i);
				MLNode epNode = (MLNode)listNode.getUserObject();
				
				for (Object stuff : tgFilter.getCriteria()){
					
					Criterion criteria = (Criterion) stuff;	
					
					for (int j = 0; j < epNode.getChildrenCount(); j++){							
						
						if (criteria.getValue().toString().equals(epNode.getChildren().get(j).getId())){
							
							// For each match, availability and channel are taken from the matched
							// child. An ENDPOINT list node invites its own endpoint with that
							// endpoint's talk-group state; any other list node invites the matched
							// child with the child's own state.
							boolean isTalkGroupEnabled = false;
							isTalkGroupEnabled = ((AbstractMLNode) epNode).getTalkGroupState();
							boolean available = true;
							available = TIM.isNICAvailable(epNode.getChildren().get(j).getId(), epNode.getChildren().get(j).getNodeType());
							
							channel = getChannel(TIM, epNode.getChildren().get(j));
							if (listNode.getType().equals(ViewNode.NodeType.ENDPOINT)){
								sendInviteToTIM(isManaged, available, isTalkGroupEnabled, TIM, epNode, channel);
							} 
							else {sendInviteToTIM(isManaged, available, ((AbstractMLNode) epNode.getChildren().get(j)).getTalkGroupState(), TIM, epNode.getChildren().get(j), channel);}
						}
					}								
				}
			}
		}	
		else if (selectedViewNode.getType().equals(ViewNode.NodeType.AGENCY)){	
			MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();	
			listMgr.getAllTalkGroupList();
			
			// For an agency node, each child's endpoint is invited directly, and availability is
			// checked against the endpoint's own id and type.
			for (int i = 0; i < selectedViewNode.getChildCount(); i++){	
				ViewNode listNode = (ViewNode)selectedViewNode.getChildAt(i);
				MLNode epNode = (MLNode)listNode.getUserObject();
			
				boolean isTalkGroupEnabled = false;
				isTalkGroupEnabled = ((AbstractMLNode) epNode).getTalkGroupState();
				boolean available = true;
				available = TIM.isNICAvailable(epNode.getId(), epNode.getNodeType());
				
				channel = getChannel(TIM, epNode);
				sendInviteToTIM(isManaged, available, isTalkGroupEnabled, TIM, epNode, channel);
				
			}
		}
		else if (selectedViewNode.getType().equals(ViewNode.NodeType.ENDPOINT)){	
			// A single endpoint node is invited on its own.
			MLNode epNode = (MLNode)selectedViewNode.getUserObject();
			
			boolean isTalkGroupEnabled = false;
			boolean available = true;
			isTalkGroupEnabled = ((AbstractMLNode) epNode).getTalkGroupState();
			available = TIM.isNICAvailable(epNode.getId(), epNode.getNodeType());
			
			channel = getChannel(TIM, epNode);
			sendInviteToTIM(isManaged, available, isTalkGroupEnabled, TIM, epNode, channel);									
		}
	}
	
	/**
	 * Returns -1 for any node that is not a RESOURCE, and also for a resource whose channel string
	 * from TIM is null or "NULL" in any letter case. Otherwise the string is split on whitespace
	 * into "number:name" tokens and the user picks one through the incident frame's prompt. For
	 * example, "1:Main 2:Backup" builds the map {1=Main, 2=Backup}, and the prompt's string answer
	 * is parsed as the channel number.
	 */
	private int getChannel(TIMcommunicator TIM, MLNode epNode){
		String EPChannels = null;
		if (epNode.getNodeType().equals(MLNode.NodeType.RESOURCE)) {
			EPChannels = TIM.getEndPointChannels(epNode.getId());
		}
		
		int channel = -1;

		if (EPChannels != null && !EPChannels.equalsIgnoreCase("NULL")){
			
			Map<Integer,String> channelIndexMap = new HashMap<Integer,String>();
			String[] Channels = EPChannels.split("\\s+");
			for (String Channel : Channels){
				
				int channelNum = Integer.parseInt(Channel.split(":")[0]);
				String channelName = Channel.split(":")[1];
				
				// If a channel number repeats, the later name replaces the earlier one.
				channelIndexMap.put(channelNum, channelName);
			}
			channel = Integer.parseInt(((IncidentFrame)component).promptMediaChannel(channelIndexMap, epNode.getFormatedName()));
		}
		return channel;
	}
	
	/**
	 * Decides whether the endpoint may join the incident's talk group. An endpoint that is not
	 * talk-group enabled is refused with a dialog. A managed group accepts any node type, while a
	 * non-managed group accepts only IWS nodes and answers other types with the NoAddNICAdHoc
	 * dialog. addMember receives the incident's talk group name, the endpoint id, the channel and
	 * the local IWS id.
	 */
	private void sendInviteToTIM(boolean isManaged, boolean available, boolean isTalKGroupEnabled, TIMcommunicator TIM, MLNode epNode, int channel){
		try {
			if (isTalKGroupEnabled){
				if (isManaged ){

					// The logged name is the second "/"-separated part of the node's toString.
					log.info("Adding: " + epNode.toString().split("/")[1] +" to " + ((IncidentFrame)component).getMLNode().getFormatedName());
					if (available){
						if (!TIM.addMember(((IncidentFrame)component).getMLNode().getFormatedName(), epNode.getId(),
								channel, AppContext.instance().getLocalIws().getId())) {
							displayDialogBox(I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"), I18NUtils.getString("ui.dialog.TalkGroup.generalFailure") + " " + epNode.getId());
						}
						else{
							// After a successful add, the Tim held by IwsApp reloads its ad-hoc
							// talk groups. A failure during that reload is only logged, because
							// the member has already been added.
							Tim tim = IwsApp.getInstance().getTim();
							if (tim != null) {
								try {
									tim.loadAllAdhocTalkGroups();
								} catch (Exception er) {
									log.error("Error communicating with TIM after creating new talkgroup ", er);
								}
							}
						}
					}
					else {
						// The busy message depends on the node type: a resource is reported as a
						// busy NIC, and anything else as a busy IWS.
						if (epNode.getNodeType().equals(MLNode.NodeType.RESOURCE)){
							displayDialogBox(I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"),  epNode.getId() + " " + I18NUtils.getString("ui.dialog.TalkGroup.NICCurrentlyBusy"));
						} else {
							displayDialogBox(I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"),  epNode.getId() + " " + I18NUtils.getString("ui.dialog.TalkGroup.IWSCurrentlyBusy"));
						}
						// wakeUpScreen runs on every refusal path, but not after a failed
						// addMember.
						GuiUtils.wakeUpScreen();
					}
				}
				else if (!isManaged && epNode.getNodeType().equals(MLNode.NodeType.IWS)){
					if (available){
						if (!TIM.addMember(((IncidentFrame)component).getMLNode().getFormatedName(), epNode.getId(),
								channel, AppContext.instance().getLocalIws().getId())) {
							displayDialogBox(I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"), I18NUtils.getString("ui.dialog.TalkGroup.generalFailure") + " " + epNode.getId());
						}
						else{
							Tim tim = IwsApp.getInstance().getTim();
							if (tim != null) {
								try {
									tim.loadAllAdhocTalkGroups();
								} catch (Exception er) {
									log.error("Error communicating with TIM after creating new talkgroup ", er);
								}
							}
						}
					}
					else{
						// An unavailable IWS in a non-managed group is skipped without any dialog.
						GuiUtils.wakeUpScreen();
					}
				}
				else {
					displayDialogBox(I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"), I18NUtils.getString("ui.dialog.TalkGroup.NoAddNICAdHoc"));
					GuiUtils.wakeUpScreen();
				}
			} else {
				displayDialogBox(I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"), epNode.getFormatedName() + " " + I18NUtils.getString("ui.dialog.TalkGroup.notTalkGroupEnabled"));
				GuiUtils.wakeUpScreen();
			}
		} catch (UnsupportedEncodingException ex) {
			// An UnsupportedEncodingException from the block is only logged, and no dialog is
			// shown.
			log.error("", ex);
		}
	}
	
	/**
	 * Picks a branch by the event's action string together with the type of the target component;
	 * any other combination is ignored.
	 */
	public void ghostDropped(GhostDropEvent e) {
		String action = e.getAction();
		TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
		if (action.equals("endpoint tree") && component instanceof IncidentFrame) {
			TIM.getTalkGroupType(((IncidentFrame)component).getMLNode().getFormatedName()).equals("MANAGED");

			// The drop point is translated and checked with isInTarget before the source tree's
			// selection is read, so a drop that falls outside the target does nothing.
			Point p = getTranslatedPoint(e.getDropLocation());
			if (isInTarget(p)) {
				
				log.info(((IncidentFrame)component).getMLNode().getName());

				
				JTree tree = (JTree) e.getComponent();
				ViewNode selectedViewNode = (ViewNode) tree
						.getLastSelectedPathComponent();
				if (selectedViewNode == null) {
					return;
				}
				// A node with no user object is accepted only if it is a talk group node. Generic
				// group nodes are always rejected, and agency nodes are rejected when they come
				// from the resource tree.
				MLNode selectedNode = (MLNode)selectedViewNode.getUserObject();
				if (selectedNode == null && !selectedViewNode.getType().equals(ViewNode.NodeType.TALKGROUP)
						|| GuiUtils.isGenericGroupNode(selectedViewNode)) {
					log.debug("Generic Node is not supported");
					return;
				}
				if (GuiUtils.isResourceTree(tree)
						&& GuiUtils.isAgencyNode(selectedViewNode)) {
					log.debug("Agency node for resource tree is not supported in Dnd");
					return;
				}			
				identifyAndInvite(selectedViewNode);
			}
		}
		
		else if (action.equals("agency tree") && component instanceof IwsDialogPanel) {

			// The screen drop point is cloned before conversion so that the event's own Point
			// stays unchanged.
			Point point = e.getDropLocation();
			Point p = (Point) point.clone();
			SwingUtilities.convertPointFromScreen(p, component);
			if (!isInTarget(p)) {
				return;
			}
			JTree agencyTree = ((IwsDialogPanel) component).getAgencyJTree();
			TreePath agencyPath = agencyTree.getSelectionPath();
			if (agencyPath == null) {
				return;
			}
			Node agencyToMove = (Node) agencyPath.getLastPathComponent();
				// The target is the tree path closest to the drop point. Path component 1 is the
				// top-level agency under the root, so dropping on any node inside an agency
				// targets that agency's index.
				TreePath path = agencyTree.getClosestPathForLocation(p.x, p.y);
				Object targetLoc = path.getLastPathComponent();
				Object agencyLoc = path.getPathComponent(1);
				RootNode parent = (RootNode) path.getPathComponent(0);
				int newIndex = parent.getIndexOfChild((AgencyNode) agencyLoc);

				int currentIndex = parent.getIndexOfChild(agencyToMove);
				if (currentIndex == newIndex) {
					return;
				}
				// When the target is a console node and the agency moves upward, it lands just
				// after the target agency. With agencies A,B,C,D, dropping D on a console under B
				// gives index 2 and the order A,B,D,C, while dropping D on B itself gives A,D,B,C.
				if (targetLoc instanceof ConsoleNode && currentIndex > newIndex)
					newIndex++;
				try {
					List children = parent.getChildren();
					// The move happens only if the dragged node is a direct child of the root. The
					// node is removed and then reinserted at newIndex into the list obtained
					// before removal; if that index is past the end, it goes one slot earlier.
					// setParent restores the link, and fireChangeEvent refreshes the tree.
					if (children.contains(agencyToMove)) {
						parent.removeChild(agencyToMove);
						try{
							children.add(newIndex, agencyToMove);
						}
						catch(IndexOutOfBoundsException oob){
							children.add(newIndex-1, agencyToMove);
						}
						agencyToMove.setParent(parent);
						IwsAgencyTreeModel model = (IwsAgencyTreeModel) agencyTree
								.getModel();
						model.fireChangeEvent();
					}
				} catch (NodeNotExistException e1) {
					e1.printStackTrace();
				}
			}
	}
}
