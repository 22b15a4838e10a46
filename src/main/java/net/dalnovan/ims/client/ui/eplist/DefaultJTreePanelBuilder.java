/*
 * Builds the endpoint tree panel and the right-click menus for its nodes: agencies, sub-agency
 * groups, leaf endpoints and talk groups. Every menu is described as a row of ActionCommand
 * ordinals. Those ordinals select items from a fixed array of thirteen components, and a row may
 * also carry a block of generated "add to list" items. One shared PopupMenuListener dispatches the
 * chosen command on the node selected at click time. Talk-group commands go through
 * TIMcommunicator, and most of them then reload ad-hoc talk groups on a background thread. The
 * list names come from the Observer update() callback and are kept sorted, and expansion changes
 * are written to the model's first base container.
 */
package net.dalnovan.ims.client.ui.eplist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Observable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.atTeam.Tim;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.menubuilder.DynamicPopupMenuBuilder;
import net.dalnovan.ims.client.common.menubuilder.PopupMenuBuilder;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.MLNodeExistsException;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.client.ui.eplist.render.MLJTreeBase;
import net.dalnovan.ims.client.ui.eplist.render.MLStripJTree;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.guirevamp.GhostComponentAdapter;
import net.rendara.ims.client.iws.guirevamp.GhostGlassPane;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

/**
 * This class creates a JTree panel and manages its contents and popup menus.
 */
public class DefaultJTreePanelBuilder extends JTreePanelBuilder {
	private static Log log = LogFactory.getLog(DefaultJTreePanelBuilder.class);
	/**
	 * Created lazily by getPopupListener(), which runs during the menuBuilder initializer below.
	 * This declaration must stay above menuBuilder: if it came after, its "= null" initializer
	 * would run later and discard the listener the static items already point to.
	 */
	private PopupMenuListener listener = null;
	/**
	 * On-demand list names, replaced and sorted case-insensitively in update(). The ADD_TO_LIST
	 * items are built in this order and a click is resolved by index back into this list, so the
	 * list must not change between showing the menu and clicking it.
	 */
	private List<String> listNames = new ArrayList<String>();
	/**
	 * Built once per instance from the thirteen static components; each menu update passes it a
	 * row of ordinals and, for rows with ADD_TO_LIST, a position and the generated list items.
	 */
	private PopupMenuBuilder menuBuilder = new DynamicPopupMenuBuilder(
			createStaticMenuItems());

	/**
	 * The ordinals matter: each command's ordinal equals the slot of its component in
	 * createStaticMenuItems(), from INVITE_TO_INCIDENT at 0 to REMOVE_TG_MEMBER at 12. Inserting
	 * or reordering constants shifts every menu row.
	 */
	private static enum ActionCommand {
		INVITE_TO_INCIDENT, ADD_TO_NEW_LIST, SEPERATOR1, EXPAND_ALL, COLLAPSE_ALL, FIND_ON_MAP,
		ADD_TO_LIST,
		/* TalkGroup management commands */
		MANAGE_TALKGROUP, REVOKE_MANAGEMENT, TAKETG_ONLINE, TAKETG_OFFLINE, DELETE_TG,REMOVE_TG_MEMBER
	};

	/**
	 * Seven rows, indexed by the builders: 0 agency with no lists, 1 agency with lists, 2 leaf
	 * with a map location, 3 sub-agency group, 4 leaf without location, 5 talk-group base, and the
	 * last row as the fallback. The row contents depend on configuration, read once when the class
	 * loads.
	 */
	private static final Integer[][] menuData = defineMenuData();
	/*
	 * =====================================================================
	 * creates menu data for EndPointList TalkGroup
	 * =====================================================================
	 */
	private static final Integer[][] talkGroupmenuData = definetalkGroupMenuData();

	/**
	 * Chooses between two variants of the seven rows. Both variants keep the same row meanings and
	 * keep ADD_TO_LIST in row 1, which the position lookups rely on.
	 */
	private static Integer[][] defineMenuData() {
		Integer[][] menudata;
		// Taken when METYPE is configured and its JSON text lacks "@Command". A missing METYPE, or
		// one that contains "@Command", falls to the else branch.
		if (SysConfigurator.getInstance().getConfig("METYPE") != null && !(((JSONArray) SysConfigurator.getInstance().getConfig("METYPE")).toString()).contains("@Command")) {

			// Variant without INVITE_TO_INCIDENT. Rows 3 to 6 hold only expand and collapse, and
			// in row 1 ADD_TO_LIST sits at index 2.
			menudata = new Integer[][] {
					{ ActionCommand.ADD_TO_NEW_LIST.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.ADD_TO_NEW_LIST.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.ADD_TO_LIST.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.FIND_ON_MAP.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() } };
		} else {
			// Variant with INVITE_TO_INCIDENT first in rows 0 to 5. Here ADD_TO_LIST is at index 3
			// in row 1 and index 1 in row 5, so talk-group menus also get the generated list slot
			// position.
			menudata = new Integer[][] {
					{ ActionCommand.INVITE_TO_INCIDENT.ordinal(),
							ActionCommand.ADD_TO_NEW_LIST.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.INVITE_TO_INCIDENT.ordinal(),
							ActionCommand.ADD_TO_NEW_LIST.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.ADD_TO_LIST.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.INVITE_TO_INCIDENT.ordinal(),
							ActionCommand.FIND_ON_MAP.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.INVITE_TO_INCIDENT.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.INVITE_TO_INCIDENT.ordinal(),
							ActionCommand.SEPERATOR1.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.INVITE_TO_INCIDENT.ordinal(),
							ActionCommand.ADD_TO_LIST.ordinal(),
							ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() },
					{ ActionCommand.EXPAND_ALL.ordinal(),
							ActionCommand.COLLAPSE_ALL.ordinal() } };
		}
		return menudata;
	}

	/*
	 * =====================================================================
	 * 
	 * creates menuData for EndPointList TalkGroup
	 * 
	 * =====================================================================
	 */
	private static Integer[][] definetalkGroupMenuData() {

		// Rows 0 to 3 cover the four combinations of local membership and online status "NO"/"YES"
		// that updatePopupMenu(JTree, JPopupMenu) tests. Row 4 is prepended for leaves under a
		// "TG" root. Each row is placed in front of a menuData row by combineLists.
		Integer[][] talkgroupmenudata = {
				/* Endpoint is a member, TalkGroup status "NO" */
				{ ActionCommand.REVOKE_MANAGEMENT.ordinal(),
						ActionCommand.TAKETG_ONLINE.ordinal(),
						ActionCommand.DELETE_TG.ordinal() },
				/* Endpoint is a member, TalkGroup status "YES" */
				{ ActionCommand.REVOKE_MANAGEMENT.ordinal(),
						ActionCommand.TAKETG_OFFLINE.ordinal(),
						ActionCommand.DELETE_TG.ordinal() },
				/* Endpoint is NOT a member, TalkGroup status "NO" */
				{ ActionCommand.MANAGE_TALKGROUP.ordinal(),
						ActionCommand.TAKETG_ONLINE.ordinal(),
						ActionCommand.DELETE_TG.ordinal() },
				/* Endpoint is NOT a member, TalkGroup status "YES" */
				{ ActionCommand.MANAGE_TALKGROUP.ordinal(),
						ActionCommand.TAKETG_OFFLINE.ordinal(),
						ActionCommand.DELETE_TG.ordinal() },
				/* Member endpoint inside a TalkGroup */
				{ActionCommand.REMOVE_TG_MEMBER.ordinal(),
				 ActionCommand.SEPERATOR1.ordinal(),
				} };

		return talkgroupmenudata;
	}

	protected DefaultJTreePanelBuilder() {
	}

	@Override
	protected JTree getJTree() {
		// Created on first use, so every later call, including those from the listener, returns
		// the same tree instance.
		if (jTree == null) {
			jTree = new MLStripJTree();
		}
		return jTree;
	}

	@Override
	protected void configsForTree(JTree tree) {
		configDnD(tree);
		// A JTree shows renderer tooltips only after it is registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	/**
	 * The cast requires the tree to be an MLJTreeBase, which holds for the MLStripJTree that
	 * getJTree() creates.
	 */
	private void configDnD(JTree tree) {
		((MLJTreeBase) tree).setComponentAdapter(getComponentAdopter());
	}

	private Component[] createStaticMenuItems() {
		// Thirteen slots, one per ActionCommand, filled in ordinal order. The JSeparator added
		// after FIND_ON_MAP occupies slot 6, the ordinal of ADD_TO_LIST, because ADD_TO_LIST items
		// are generated separately by createDynamicItems.
		Component[] comp = new Component[13];
		int counter = 0;
		JMenuItem item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.inviteToInc"));
		item.setActionCommand(ActionCommand.INVITE_TO_INCIDENT.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.addToNewList"));
		item.setActionCommand(ActionCommand.ADD_TO_NEW_LIST.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		// Slot 2 matches the SEPERATOR1 ordinal, so rows that list SEPERATOR1 get this separator.
		comp[counter++] = new JSeparator();
		item = new JMenuItem(
				I18NUtils.getString("ui.mainFrame.epPanel.menuItem.expandAll"));
		item.setActionCommand(ActionCommand.EXPAND_ALL.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.collapseAll"));
		item.setActionCommand(ActionCommand.COLLAPSE_ALL.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils.getString("ui.mainFrame.epPanel.menuItem.findOnMap"));
		item.setActionCommand(ActionCommand.FIND_ON_MAP.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		comp[counter++] = new JSeparator();
		/*
		 * =====================================================================
		 * 
		 * creates menu component for talkgroup.
		 * 
		 * =====================================================================
		 */
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.addSelfToTalkGroup"));
		// The talk-group items fill slots 7 to 12, matching ordinals MANAGE_TALKGROUP through
		// REMOVE_TG_MEMBER, and they share the one listener.
		item.setActionCommand(ActionCommand.MANAGE_TALKGROUP.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.RevokeManagement"));
		item.setActionCommand(ActionCommand.REVOKE_MANAGEMENT.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.TakeOnline"));
		item.setActionCommand(ActionCommand.TAKETG_ONLINE.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.TakeOffline"));
		item.setActionCommand(ActionCommand.TAKETG_OFFLINE.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.DeleteTalkGroup"));
		item.setActionCommand(ActionCommand.DELETE_TG.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		item = new JMenuItem(
				I18NUtils
						.getString("ui.mainFrame.epPanel.menuItem.RemoveMember"));
		item.setActionCommand(ActionCommand.REMOVE_TG_MEMBER.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		return comp;
	}

	/**
	 * Makes one "add to list" item per name plus a trailing separator. For example, ["Alpha",
	 * "Beta"] gives three components: two items and a separator. An empty list gives a zero-length
	 * array with no separator.
	 */
	private Component[] createDynamicItems(List<String> listNames) {
		if (listNames.isEmpty()) {
			return new Component[0];
		}
		// The extra slot holds the separator. Every generated item has the same ADD_TO_LIST
		// command, so the listener tells them apart only by their index in the popup.
		Component[] comp = new Component[listNames.size() + 1];
		int counter = 0;
		for (String listName : listNames) {
			String label = I18NUtils.getString(
					"ui.mainFrame.epPanel.menuItem.addToList", listName);
			JMenuItem item = new JMenuItem(label);
			item.setActionCommand(ActionCommand.ADD_TO_LIST.toString());
			item.addActionListener(getPopupListener());
			comp[counter++] = item;
		}
		comp[counter] = new JSeparator();
		return comp;
	}

	/**
	 * Lazy so that it works when called from the menuBuilder field initializer, before the
	 * constructor body runs.
	 */
	private PopupMenuListener getPopupListener() {
		if (listener == null)
			listener = new PopupMenuListener();
		return listener;
	}

	/**
	 * Overload without a tree: it always uses the agency rows, row 0 when there are no lists,
	 * otherwise row 1 plus the generated items inserted at the ADD_TO_LIST position.
	 */
	@Override
	protected void updatePopupMenu(JPopupMenu menu) {
		Object[] args = null;
		if (listNames.isEmpty()) {
			args = new Object[] { menuData[0] };
		} else {
			args = new Object[3];
			args[0] = menuData[1];
			// A row without ADD_TO_LIST makes findPostionOf return INVALID, which is turned into a
			// RuntimeException.
			args[1] = findPostionOf(ActionCommand.ADD_TO_LIST.ordinal(), menuData[1]);
			if (args[1].equals(INVALID)) {
				throw new RuntimeException("Position of dynmic list is not found");
			}
			args[2] = createDynamicItems(listNames);
		}

		menuBuilder.updateMenu(menu, args);
	}

	/**
	 * Maps a command to a menu index. Commands up to ADD_TO_LIST in enum order keep their ordinal.
	 * Later ones are shifted by listNames.size() - 2; with three list names, MANAGE_TALKGROUP
	 * (ordinal 7) maps to 8.
	 */
	private int getMenuItemIndex(ActionCommand command) {
		int ret = 0;
		// compareTo >= 0 holds when the command's ordinal is at most ADD_TO_LIST's, so ADD_TO_LIST
		// itself is handled here.
		if (ActionCommand.ADD_TO_LIST.compareTo(command) >= 0) {
			ret = command.ordinal();
		} else {
			if (ActionCommand.ADD_TO_LIST.equals(command))
				ret = command.ordinal();
			else
				ret = command.ordinal() + listNames.size() - 2;
		}
		return ret;
	}

	/**
	 * A single instance serves every static and generated item and dispatches on the action
	 * command string, which is the enum constant's name.
	 */
	private class PopupMenuListener implements ActionListener {

		/**
		 * Runs the talk-group reload away from the Swing event thread, so menu actions don't wait
		 * on TIM.
		 */
		private class TimLoaderPopupThread extends Thread {
			@Override
			public void run() {
				loadTIMData();
			}
		}

		/**
		 * Starts a new thread on each call, with no check for one already running. An exception
		 * while starting the thread is logged, and the action still counts as done.
		 */
		public void refreshAdhocMenu() {
			try {
				new TimLoaderPopupThread().start();
			} catch (Exception e) {
				log.error("Error running Thread to rfresh adhoc left menu from right click action ", e);
			}
		}

		/**
		 * Does nothing when the application has no Tim. A failed reload is only logged.
		 */
		private final void loadTIMData() {
			Tim tim = IwsApp.getInstance().getTim();
			if (tim != null) {
				try {
					tim.loadAllAdhocTalkGroups();
				} catch (Exception er) {
					log.error("Error communicating with TIM ", er);
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Every branch works on the selection at the time of the click, not the node that was
			// selected when the menu was built.
			ViewNode node = (ViewNode) getJTree().getLastSelectedPathComponent();
			if (e.getActionCommand().equals(ActionCommand.INVITE_TO_INCIDENT.toString())) {
				log.debug("Invite is clicked: " + node.toString());
				
				// Talk-group nodes are invited as the ViewNode itself; any other node is invited
				// through its MLNode user object.
				if( node.getType().toString().equals("TALKGROUP") ) {
					inviteToNewIncident(node);
				} else {
					inviteToNewIncident((MLNode) node.getUserObject());
				}
				
			} else if (e.getActionCommand().equals(ActionCommand.MANAGE_TALKGROUP.toString())) {
				// Each talk-group command creates a new TIMcommunicator from the
				// CONFIG_TIM_ADDRESS setting.
				TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				IwsMLNode localIws = AppContext.instance().getLocalIws();
				try {
					log.info("Adding member: " + localIws.getId() + " to: " + node.getName());
					// Adds the local IWS id to the group named by the node. A false result shows
					// the general-failure dialog and skips the reload; success reloads the ad-hoc
					// groups.
					if (!TIM.addMember(node.getName(), localIws.getId(), -1, localIws.getId())) {
						IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.dialog.TalkGroup.dialogTitle"),
								I18NUtils.getString("ui.dialog.TalkGroup.generalFailure"), AbstractMLDialog.MessageType.ERROR_TYPE);
						d.showDialog();
						d.disposeDialog();
					} else {
						refreshAdhocMenu();
					}
				} catch (UnsupportedEncodingException ex) {
					log.error("", ex);
				}

			} else if (e.getActionCommand().equals(ActionCommand.REVOKE_MANAGEMENT.toString())) {
				TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				IwsMLNode localIws = AppContext.instance().getLocalIws();
				try {
					// The result of removeMember is not checked; the reload and log line follow
					// whenever it does not throw.
					TIM.removeMember(node.getName(), localIws.getId());
					refreshAdhocMenu();
					log.info("Removing member: " + localIws.getId() + " from: " + node.getName());
				} catch (UnsupportedEncodingException ex) {
					log.error("", ex);
				}
			} else if (e.getActionCommand().equals(ActionCommand.TAKETG_ONLINE.toString())) {
				// Taking a group online runs on a TreePanelPopMenuThread given the group name, not
				// on the event thread.
				TreePanelPopMenuThread treePanelPopMenuThread = new TreePanelPopMenuThread(node.getName());
				treePanelPopMenuThread.start();
			} else if (e.getActionCommand().equals(ActionCommand.TAKETG_OFFLINE.toString())) {
				TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				TIM.takeTalkGroupOffline(node.getName());
				log.info("Taking TalkGroup: " + node.getName() + " Offline.");
			} else if (e.getActionCommand().equals(ActionCommand.DELETE_TG.toString())) {
				TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				TIM.deleteTalkGroup(node.getName());
				refreshAdhocMenu();
				log.info("Deleting TalkGroup: " + node.getName());
			} else if( e.getActionCommand().equals(ActionCommand.REMOVE_TG_MEMBER.toString())) {
			       TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				AppContext.instance().getLocalIws();
				// Stays empty if no ancestor of the selected member is a TALKGROUP node;
				// removeMember is then called with that value.
				String TGName = "";
				
				// find the enclosing TalkGroup of the selected member
				if( node != null ) {
					// Walks up from the member's parent and stops at the first TALKGROUP ancestor,
					// so nested folders between member and group are skipped.
					TreeNode treeNode = node.getParent();
					while( treeNode != null ) {
						
						if( ((ViewNode)treeNode).getType().equals(ViewNode.NodeType.TALKGROUP) ) {
							TGName = ((ViewNode) treeNode).getName();
							break;
						}
						treeNode = treeNode.getParent();
					}
				}
				
				// The member is removed by the id of its MLNode user object, not by the display
				// name of the tree node.
				String EPName = ((MLNode) node.getUserObject()).getId();
				try {
				    TIM.removeMember(TGName, EPName);
					refreshAdhocMenu();
					log.info("Removing member: " + EPName + " from: " + TGName);
				} catch (UnsupportedEncodingException ex) {
					log.error("", ex);
				}
			} else if (e.getActionCommand().equals(
					ActionCommand.ADD_TO_NEW_LIST.toString())) {

				// ask for the list name
				NewEndpointListConfirmDialog dialog = new NewEndpointListConfirmDialog(
						IncidentsFrame.getInstance(), true);
				dialog.setVisible(true);
				String listName = dialog.getName();
				// A null or empty name from the dialog ends the action, and no list is created.
				if (StringUtils.isEmpty(listName)) {
					return;
				}
				MLEndpointListManager listMgr = AppContext.instance()
						.getEpListMgr();
				// createMultiRootCustomList returns false when the list can't be created, and the
				// action stops before any filters are added.
				if (!createMultiRootCustomList(listName)) {
					return;
				}
				try {
					MLNodeList nodeList = listMgr.getList(listName);
					// A new list starts with the active-status and IWS-type filters before any
					// agency filters are added.
					FilterSet filters = new FilterSet(listName);
					filters.add(UIConstants.ACTIVE_STATUS_FILTER);
					filters.add(UIConstants.IWS_TYPE_FILTER);
					nodeList.setFilters(filters);
					// Agency selection: every leaf in the subtree adds its endpoint's agency as a
					// filter, and every agency node in it adds all its children.
					if (node.isAgency()) {
						Enumeration en = node.depthFirstEnumeration();
						while (en.hasMoreElements()) {
							ViewNode n = (ViewNode) en.nextElement();
							if (n.isLeaf()) {
								GuiUtils
										.addAgencyFilter(
												listMgr,
												listName,
												((EndpointMLNode) n
														.getOriginalRef())
														.getAgencyName());
							}
							if (n.isAgency()) {
								addAllChildren(listMgr, listName, n
										.getOriginalRef());
							}
						}

					} else if (node.isSubAgencyGroup()) {
						MLNode mlNode = node.getOriginalRef();
						GuiUtils.addAgencyFilter(listMgr, listName, mlNode
								.getParent().getName());
						addAllChildren(listMgr, listName, mlNode.getParent());

					} else {
						// An endpoint inside a group has its agency two levels up (endpoint to
						// group to agency); an ungrouped endpoint has it one level up.
						EndpointMLNode mlNode = (EndpointMLNode) node
								.getOriginalRef();
						/* support nested sub-agencies */
						if (mlNode.hasGroup()) {
							GuiUtils.addAgencyFilter(listMgr, listName, mlNode
									.getParent().getParent().getName());
							addAllChildren(listMgr, listName, mlNode
									.getParent().getParent());
						} else {
							GuiUtils.addAgencyFilter(listMgr, listName, mlNode
									.getParent().getName());
							addAllChildren(listMgr, listName, mlNode
									.getParent());
						}
					}

					// The list changes are written to the IWS properties only after every filter
					// and child has been added. An exception before this point skips the write.
					AppContext.instance().persistIwsProperties();
				} catch (MLNodeExistsException ex) {
					// MLNodeExistsException means some endpoint is already in the list, and the
					// user gets a warning naming the selected node and the list.
					String body = I18NUtils.getString("ui.dialog.epPanel.epExist.body", node
							.getName(), listName);
					IDialog d = new MessageMLDialog(
							IncidentsFrame.getInstance(),
							I18NUtils
									.getString("ui.dialog.epPanel.epExist.title"),
							body, AbstractMLDialog.MessageType.WARNING_TYPE);
					d.showDialog();
					d.disposeDialog();
					log.debug(body);
				} catch (InvalidArgumentException ex) {
					log.error("", ex);
				}
			} else if (e.getActionCommand().equals(
					ActionCommand.ADD_TO_LIST.toString())) {
				// The clicked item's index in the whole popup is turned into an index into
				// listNames. For example, with ADD_TO_LIST at position 3 in row 1, a click on the
				// item at popup index 4 selects listNames.get(1).
				int index = getPopupMenu().getComponentIndex(
						(Component) e.getSource());
				// This relies on the generated items sitting at the ADD_TO_LIST position of
				// menuData[1], as placed by the agency branch of the menu builders.
				String listName = listNames.get(menuIndex2ListIndex(node,
						index, ActionCommand.ADD_TO_LIST));
				MLEndpointListManager listMgr = AppContext.instance()
						.getEpListMgr();
				try {
					if (node.isAgency()) {
						Enumeration en = node.depthFirstEnumeration();
						while (en.hasMoreElements()) {
							ViewNode n = (ViewNode) en.nextElement();
							if (n.isLeaf()) {
								GuiUtils
										.addAgencyFilter(
												listMgr,
												listName,
												((EndpointMLNode) n
														.getOriginalRef())
														.getAgencyName());
							}
							if (n.isAgency()) {
								addAllChildren(listMgr, listName, n
										.getOriginalRef());
							}
						}
					} else

					{
						// Any non-agency selection uses its MLNode's direct parent as the agency;
						// nested groups are not walked here.
						GuiUtils.addAgencyFilter(listMgr, listName,
								node.getOriginalRef().getParent()
										.getName());
						addAllChildren(listMgr, listName, node
								.getOriginalRef().getParent());
					}
					if (log.isDebugEnabled()) {
						log.debug(((JMenuItem) e.getSource()).getText());
					}
					// Persisted after success; unlike ADD_TO_NEW_LIST, only MLNodeExistsException
					// is caught in this branch.
					AppContext.instance().persistIwsProperties();
				} catch (MLNodeExistsException ex) {
					String body = I18NUtils.getString(
							"ui.dialog.epPanel.epExist.body", node.getName(),
							listName);
					IDialog d = new MessageMLDialog(
							IncidentsFrame.getInstance(),
							I18NUtils
									.getString("ui.dialog.epPanel.epExist.title"),
							body, AbstractMLDialog.MessageType.WARNING_TYPE);
					d.showDialog();
					d.disposeDialog();

					log.debug(body);
				}
			} else if (e.getActionCommand().equals(
					ActionCommand.EXPAND_ALL.toString())) {
				// The true/false argument selects expand or collapse; the method name says group
				// nodes are left out.
				GuiUtils.expandAllExceptGroup(getJTree(), true);
				refreshAdhocMenu();
			} else if (e.getActionCommand().equals(
					ActionCommand.COLLAPSE_ALL.toString())) {
				GuiUtils.expandAllExceptGroup(getJTree(), false);
				refreshAdhocMenu();

			} else if (e.getActionCommand().equals(
					ActionCommand.FIND_ON_MAP.toString())) {
				log.debug(((JMenuItem) e.getSource()).getText());
				// Only leaves are located on the map, but the map is shown whatever was selected.
				if (node.isLeaf()) {
					findOnMap(node.getOriginalRef());
				}
				showMap();
				refreshAdhocMenu();
			}
		}

	}

	/**
	 * Returns a new adapter on each call, tied to the incidents frame's glass pane and labeled
	 * "endpoint tree".
	 */
	private GhostComponentAdapter getComponentAdopter() {
		return new GhostComponentAdapter(
				IncidentsFrame.getIncidentsGlassPane(),
				"endpoint tree");
	}

	@Override
	public void update(Observable o, Object arg) {
		// Observer callback from the list manager. It is ignored when the tree's root is the
		// RESOURCE list, so that tree keeps its previous names.
		ViewNode root = (ViewNode) getJTree().getModel().getRoot();
		if (EndpointListTypeEnum.RESOURCE.toString().equals(
				root.getName())) {
			return;
		}
		MLEndpointListManager listMgr = (MLEndpointListManager) o;
		// The Observable is assumed to be the MLEndpointListManager; any other sender would fail
		// this cast.
		listNames = listMgr.getAllOnDemandList();
		// Sorted case-insensitively, so "alpha" and "Beta" come out in that order, and the
		// generated items and the ADD_TO_LIST lookup both follow it.
		Collections.sort(listNames, String.CASE_INSENSITIVE_ORDER);
	}

	// builds the right-click menu for the selected node
	@Override
	protected void updatePopupMenu(JTree tree, JPopupMenu menu) {
		// Chooses a menu row by node kind, checked in this order: agency, sub-agency group, talk
		// group, leaf, then anything else. With no selection the fallback row is used.
		ViewNode<MLNode> node = (ViewNode) tree.getLastSelectedPathComponent();

		if (node != null) {
			Object[] args = null;
			// Agency nodes get the generated list items only when on-demand lists exist.
			if (node.isAgency()) {
				if (listNames.isEmpty()) {
					args = new Object[] { menuData[0] };
				} else {
					args = new Object[3];
					args[0] = menuData[1];
					args[1] = findPostionOf(ActionCommand.ADD_TO_LIST.ordinal(),
							menuData[1]);
					if (args[1].equals(INVALID)) {
						throw new RuntimeException(
								"Position of dynmic list is not found");
					}
					args[2] = createDynamicItems(listNames);
				}
				// A RESOURCE root overrides the agency menu with the last row, which drops the
				// list-related items.
				ViewNode root = (ViewNode) tree.getModel().getRoot();
				// resource lists only get the last menu entry set
				if (EndpointListTypeEnum.RESOURCE.toString().equals(
						root.getName())) {
					args = new Object[] { menuData[menuData.length - 1] };
				}
			                /* support sub-agency folders */
			} else if (node.isSubAgencyGroup()) {
					// Sub-agency folders use row 3, with no list items and no talk-group items.
					args = new Object[] { menuData[3] };
			/* Manage TalkGroups */
			} else if ( node.getType().toString().equals("TALKGROUP") ) {
				// The membership and status queries run while the menu is being built, and TIM is
				// asked for the status again in each else-if test.
				TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				IwsMLNode localIws = AppContext.instance().getLocalIws();
				Integer[] customMenu=null;
				// Membership is judged by whether the group's member list contains the local IWS
				// id.
				if( TIM.getTalkGroupMembers(node.getName()).contains(localIws.getId()) ) {
					if( TIM.getTalkGroupStatus(node.getName()).equals("NO") ) {
						// For example, a member of an offline ("NO") group gets REVOKE_MANAGEMENT,
						// TAKETG_ONLINE and DELETE_TG, followed by row 5. A status other than
						// "YES" or "NO" gives row 5 alone.
						customMenu = combineLists(menuData[5], talkGroupmenuData[0]);
					} else if( TIM.getTalkGroupStatus(node.getName()).equals("YES") ) {
						customMenu = combineLists(menuData[5], talkGroupmenuData[1]);
					} else {
						customMenu = menuData[5];
					}
				} else {
					/* local endpoint is not a member of the TalkGroup */
					if( TIM.getTalkGroupStatus(node.getName()).equals("YES") ) {
						customMenu = combineLists(menuData[5], talkGroupmenuData[3]);
					} else if( TIM.getTalkGroupStatus(node.getName()).equals("NO") ) {
						customMenu = combineLists(menuData[5], talkGroupmenuData[2]);
					} else {
						customMenu = menuData[5];
					}
				}
				args = new Object[] { customMenu };
			} else if (node.isLeaf()) {
			    // Leaves under a root named "TG" get REMOVE_TG_MEMBER and a separator first, ahead
			    // of the usual leaf row.
			    ViewNode rootNode = (ViewNode) node.getRoot();
			    if("TG".equals(rootNode.getName())) {
			    	Integer[] customMenu = null;
			    	// FIND_ON_MAP appears only when hasWebMap is set and the leaf has a location
			    	// (row 2); otherwise row 4 is used.
			    	if(hasWebMap) {
			    		if(node.hasLocation())
			    			customMenu = combineLists(menuData[2], talkGroupmenuData[4]);
			    		else
			    			customMenu = combineLists(menuData[4], talkGroupmenuData[4]);
			    	} else {
			    		customMenu = combineLists(menuData[4], talkGroupmenuData[4]);
			    	}
			    	args = new Object[] { customMenu };
			    } else if (hasWebMap) {
					if (node.hasLocation())
						args = new Object[] { menuData[2] };
					else
						args = new Object[] { menuData[4] };
				} else {
					args = new Object[] { menuData[4] };

				}
			} else {
				// Any other non-leaf node, and an empty selection below, gets the last row, which
				// is expand and collapse in both variants.
				args = new Object[] { menuData[menuData.length - 1] };
			}
			menuBuilder.updateMenu(menu, args);
		} else {
			menuBuilder.updateMenu(menu,
					new Object[] { menuData[menuData.length - 1] });
		}
	}
	
	/**
	 * The first base container is treated as the MLNodeList that stores expansion state; the model
	 * must have at least one.
	 */
	private MLNodeList getBaseContainer(AbstractTreeModelBase modelBase) {
		return (MLNodeList) modelBase.getBaseContainers().get(0);
	}

	/**
	 * Turns a popup index into a list index by subtracting where ADD_TO_LIST sits in the source
	 * row. Row 1 is used for a selected node and row 2 when nothing is selected.
	 */
	private int menuIndex2ListIndex(ViewNode node, int menuIndex,
			ActionCommand command) {
		Integer[] source = null;
		if (node == null) {
			source = menuData[2];
		} else {
			source = menuData[1];
		}
		// In both variants row 2 has no ADD_TO_LIST, so the null-node path gets whatever
		// findPostionOf returns for a missing entry.
		int pos = findPostionOf(command.ordinal(), source);
		return menuIndex - pos;
	}
	
	// list2 entries come first, followed by list1
	private Integer[] combineLists(Integer[] list1, Integer[] list2) {
		// For example, combineLists({3, 4}, {12, 2}) gives {12, 2, 3, 4}.
		Integer[] combinedMenu = new Integer[list1.length+list2.length];
		System.arraycopy(list2, 0, combinedMenu, 0, list2.length);
		System.arraycopy(list1, 0, combinedMenu, list2.length, list1.length);
		return combinedMenu;
	}

	@Override
	protected void treeCollapsedProcess(TreeExpansionEvent event) {
		TreePath treePath = event.getPath();
		AbstractTreeModelBase modelBase = (AbstractTreeModelBase) getJTree().getModel();
		MLNodeList container = getBaseContainer(modelBase);
		// Expansion state is keyed by the TreePath's string form, so expand and collapse of the
		// same path update the same entry.
		container.setExpanded(treePath.toString(), false);
	}

	@Override
	protected void treeExpandedProcess(TreeExpansionEvent event) {
		TreePath treePath = event.getPath();
		AbstractTreeModelBase modelBase = (AbstractTreeModelBase) getJTree().getModel();
		MLNodeList container = getBaseContainer(modelBase);
		// Same key form as in treeCollapsedProcess, so a later collapse of this path clears this
		// entry.
		container.setExpanded(treePath.toString(), true);
	}

	
}
