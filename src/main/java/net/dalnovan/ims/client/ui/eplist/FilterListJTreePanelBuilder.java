/*
 * Builds the tree panel that shows filtered endpoint lists and drives its right-click menu. One
 * fixed set of menu components is created at construction, and each time the popup opens one row
 * of ordinal lists is chosen from the selected node's type and handed to the menu builder. A
 * single shared listener turns each menu command into list-manager calls, such as creating,
 * filtering, deleting or duplicating a list, or into expanding, collapsing or map actions. A
 * glass-pane note is shown while no filtered list exists and is hidden once one is created.
 */
package net.dalnovan.ims.client.ui.eplist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Observable;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.decorators.GlassPanelUI;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.menubuilder.StaticPopupMenuBuilder;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.client.ui.eplist.render.MLJTreeBase;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.FilterRuleBuilderDialog;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterListJTreePanelBuilder extends MultiRootJTreePanelBuilder {
	private static Log log = LogFactory.getLog(FilterListJTreePanelBuilder.class);
	private PopupMenuListener listener;
	/**
	 * Runs during construction, so createStaticMenuItems and the lazy getPopupListener both
	 * execute before any constructor body does; every menu component is built once here and reused
	 * for each popup.
	 */
	private StaticPopupMenuBuilder menuBuilder = new StaticPopupMenuBuilder(createStaticMenuItems());
	
	/**
	 * The declaration order sets each constant's ordinal, which menuData and the component array
	 * both depend on, and toString() gives the action-command strings. The SEPERATOR constants
	 * only mark separator positions and have no handler in PopupMenuListener.
	 */
	private enum ActionCommand {
		INVITE,
		CREATE_NEW_LIST,
		MODIFY_FILTER,
		SEPERATOR1,
		RENAME_LIST,
		DUPLICATE_LIST,
		DELETE_LIST,
		SEPERATOR2,
		EXPAND,
		COLLAPSE,
		SEPERATOR3,
		EXPAND_ALL,
		COLLAPSE_ALL,
		FIND_ON_MAP
	};
	
	/**
	 * Each row is a list of ActionCommand ordinals naming the items for one context. Row 0 is for
	 * other nodes, row 1 for an endpoint with a location when a web map exists, row 2 for a list
	 * group, row 3 for a community, row 4 for other endpoints, and row 5 (the last) for no
	 * selection.
	 */
	private static final Integer[][] menuData = {
		{
			ActionCommand.INVITE.ordinal(),
			ActionCommand.SEPERATOR1.ordinal(),
			ActionCommand.CREATE_NEW_LIST.ordinal(),
			ActionCommand.MODIFY_FILTER.ordinal(),
			ActionCommand.SEPERATOR2.ordinal(),
			ActionCommand.EXPAND.ordinal(),
			ActionCommand.COLLAPSE.ordinal(),
		},{
			ActionCommand.INVITE.ordinal(),
			ActionCommand.FIND_ON_MAP.ordinal(),
			ActionCommand.SEPERATOR1.ordinal(),
			ActionCommand.CREATE_NEW_LIST.ordinal(),
			ActionCommand.MODIFY_FILTER.ordinal(),
			ActionCommand.SEPERATOR2.ordinal(),
			ActionCommand.EXPAND.ordinal(),
			ActionCommand.COLLAPSE.ordinal(),				
		},{
			ActionCommand.CREATE_NEW_LIST.ordinal(),
			ActionCommand.MODIFY_FILTER.ordinal(),
			ActionCommand.SEPERATOR1.ordinal(),
			ActionCommand.RENAME_LIST.ordinal(),
			ActionCommand.DUPLICATE_LIST.ordinal(),
			ActionCommand.DELETE_LIST.ordinal(),
			ActionCommand.SEPERATOR2.ordinal(),
			ActionCommand.EXPAND.ordinal(),
			ActionCommand.COLLAPSE.ordinal(),
			ActionCommand.SEPERATOR3.ordinal(),
			ActionCommand.EXPAND_ALL.ordinal(),
			ActionCommand.COLLAPSE_ALL.ordinal(),
		},{
			ActionCommand.CREATE_NEW_LIST.ordinal(),
			ActionCommand.MODIFY_FILTER.ordinal(),
			ActionCommand.SEPERATOR2.ordinal(),
			ActionCommand.EXPAND.ordinal(),
			ActionCommand.COLLAPSE.ordinal(),
		},{
			ActionCommand.INVITE.ordinal(),
			ActionCommand.SEPERATOR1.ordinal(),
			ActionCommand.CREATE_NEW_LIST.ordinal(),
			ActionCommand.MODIFY_FILTER.ordinal(),
			ActionCommand.SEPERATOR2.ordinal(),
			ActionCommand.EXPAND.ordinal(),
			ActionCommand.COLLAPSE.ordinal(),
		},{
			ActionCommand.CREATE_NEW_LIST.ordinal(),
			ActionCommand.SEPERATOR1.ordinal(),
			ActionCommand.EXPAND_ALL.ordinal(),
			ActionCommand.COLLAPSE_ALL.ordinal(),
		}
	};
	
	@Override
	protected void updatePopupMenu(JPopupMenu menu)
	{
		Object[] args = new Object[1];
		// With no tree context, only the last row applies: create a list, a separator, then expand
		// all and collapse all.
		args[0] = menuData[menuData.length-1];
		menuBuilder.updateMenu(menu, args);				
	}
	
	@Override
	protected void updatePopupMenu(JTree tree, JPopupMenu menu)
	{
		// The selection may be null. The raw cast assumes every tree node is a ViewNode.
		ViewNode<MLNode> viewNode = (ViewNode) tree.getLastSelectedPathComponent();
		Object[] args = new Object[1];
		if (viewNode == null) {
			// The no-selection row offers no item that reads the selected node directly.
			args[0] = menuData[menuData.length-1];
		}
		else if ( ViewNode.NodeType.GENERIC_GROUP == viewNode.getType() ) {
			// Only list groups get rename, duplicate and delete, because those handlers act on a
			// whole list.
			args[0] = menuData[2];
		}else if ( ViewNode.NodeType.ENDPOINT == viewNode.getType() && hasWebMap) {
			if (viewNode.hasLocation()) {
				// An endpoint with a location gets row 1, which is the only row that contains
				// FIND_ON_MAP.
				args[0] = menuData[1];
			} else {
				args[0] = menuData[4];
			}
		}else if ( ViewNode.NodeType.ENDPOINT == viewNode.getType() && !hasWebMap) {
			// Row 4 holds the same items as row 0.
			args[0] = menuData[4];
		}else if ( viewNode.isCommunity() ) {
			// Communities get row 3, which has no INVITE item.
			args[0] = menuData[3];
		}else {
			args[0] = menuData[0];
		}
		menuBuilder.updateMenu(menu, args);
	}
	
	@Override
	protected void configsForTree(JTree tree)
	{
		tree.setEditable(true);
		// Making the tree editable with this editor is what lets RENAME_LIST work: that handler
		// starts editing at the selected path.
		tree.setCellEditor(new MultiRootHierarchyJTreeCellEditor(tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
		configDnD(tree);

		if(getMainGlass() != null)
		{
			glassPanel = new GlassPanelUI();
			getMainGlass().setUI(glassPanel);
			getMainGlass().addComponentListener(new ComponentAdapter(){
				@Override
				public void componentShown(ComponentEvent e) {
					// The note is shown only when the model root has no children, for example when
					// the last filtered list has been deleted.
					if(getJTree().getModel().getChildCount(getJTree().getModel().getRoot()) == 0)
					{
						JPanel panel = createRightClickNote();
						glassPanel.setCenter(true);
						glassPanel.showJPanelAt(panel, 0, 0);
					}
				}

				@Override
				public void componentHidden(ComponentEvent e) {
					glassPanel.hidePanel();
				}
			});

		}

		// Swing shows tree-cell tooltips only for components registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(tree);
	}
	
	private void configDnD(JTree tree) {
		((MLJTreeBase)tree).setComponentAdapter(getComponentAdopter());
	}

	protected Component[] createStaticMenuItems()
	{
		// Each index matches the ordinal of its command: INVITE at 0, the separators at 3, 7 and
		// 10, and FIND_ON_MAP at 13. Reordering this method or the enum breaks that match with the
		// ordinals listed in menuData.
		Component[] comp = new Component[14];
		int counter = 0;

		JMenuItem item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.inviteToInc"));
		item.setActionCommand(ActionCommand.INVITE.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.createList"));
		item.setActionCommand(ActionCommand.CREATE_NEW_LIST.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		// The modify label takes the search-tab label as its argument.
		item = new JMenuItem(I18NUtils.getString("ui.dialog.filter.menuItem.modify", I18NUtils.getString("ui.mainFrame.tab.search")));
		item.setActionCommand(ActionCommand.MODIFY_FILTER.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		comp[counter++] = new JSeparator();

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.renameList"));
		item.setActionCommand(ActionCommand.RENAME_LIST.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.dupList"));
		item.setActionCommand(ActionCommand.DUPLICATE_LIST.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.delList"));
		item.setActionCommand(ActionCommand.DELETE_LIST.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		comp[counter++] = new JSeparator();

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.expandList"));
		item.setActionCommand(ActionCommand.EXPAND.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.collapseList"));
		item.setActionCommand(ActionCommand.COLLAPSE.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		comp[counter++] = new JSeparator();

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.expandAll"));
		item.setActionCommand(ActionCommand.EXPAND_ALL.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.collapseAll"));
		item.setActionCommand(ActionCommand.COLLAPSE_ALL.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;

		item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.findOnMap"));
		item.setActionCommand(ActionCommand.FIND_ON_MAP.toString());
		item.addActionListener(getPopupListener());
		comp[counter++] = item;
		
		return comp;
	}
	
	private PopupMenuListener getPopupListener() {
		// One listener instance serves all items, and handlers tell them apart by action command
		// rather than by source.
		if(listener == null) {
			listener = new PopupMenuListener();
		}
		return listener;
	}

	@Override
	public void update(Observable object, Object data) {

	}
	
	private class PopupMenuListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			log.debug(((JMenuItem)e.getSource()).getText());
			// The selection is read when the item fires and is shared by all branches. Some
			// branches first map it to a group node, and others use it as it is.
			ViewNode node = (ViewNode)getJTree().getLastSelectedPathComponent();
			if(ActionCommand.CREATE_NEW_LIST.toString().equals(e.getActionCommand())) {
				NewEndpointListConfirmDialog dialog = new NewEndpointListConfirmDialog(IncidentsFrame.getInstance(), true);
				dialog.setVisible(true);
				String listName = dialog.getName();
				// A null or empty name from the dialog cancels creation before anything is
				// changed.
				if(StringUtils.isEmpty(listName)) {
					return;
				}
				
				MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();

				// If the list manager will not create the list, the handler stops without opening
				// the filter dialog.
				if(!createMultiRootCustomList(listName, EndpointListTypeEnum.FILTERED)) {
					return;
				}
				
				FilterRuleBuilderDialog filterDialog = FilterRuleBuilderDialog.getInstance(IncidentsFrame.getInstance(), true);
				filterDialog.setTitle(listName);
				// A null initial set opens the dialog empty. If the dialog returns null, a set
				// named after the list is used, so the new list still receives filters.
				FilterSet filters = filterDialog.showDialog(null, listName);
				if(filters == null) {
					filters = new FilterSet(listName);
				}
				
				try {
					// When the user set no criteria, an AgencyName sub-set is added before the
					// fixed filters.
					if(filters.getCriteriaCount() == 0) {
						FilterSet agencyFilter = new FilterSet("AgencyName");
						filters.add(agencyFilter);
					}
					// The active-status and type filters are appended to every new list's filters.
					// On InvalidArgumentException they are only logged, and the list is still
					// saved below.
					filters.add(UIConstants.ACTIVE_STATUS_FILTER);
					filters.add(UIConstants.IWS_TYPE_FILTER);
				} catch (InvalidArgumentException e1) {
					log.error("", e1);
				}

				listMgr.getList(listName).setFilters(filters);
				listMgr.reloadList(listName);

				AppContext.instance().persistIwsProperties();
				if(getMainGlass() != null)
				{
					// A list now exists, so the empty-tree note is removed.
					glassPanel.hidePanel();
				}	
			}
			else if(ActionCommand.MODIFY_FILTER.toString().equals(e.getActionCommand())) {
				// Filters belong to a list, so the selection is mapped to a group node, and the
				// name of that node is used for the list lookup.
				node = getGenicGroupNodefromViewNode(node);
				if (node == null) {
					log.debug("Generic Node is not found.  Ignoring");
					return;
				}
				MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
				String listName = node.getName();
				FilterRuleBuilderDialog filterDialog = FilterRuleBuilderDialog.getInstance(IncidentsFrame.getInstance(), true);
				filterDialog.setTitle(listName);
				MLNodeList list = listMgr.getList(listName);
				FilterSet filters = filterDialog.showDialog(list.getFilters(), listName); 
				// On cancel, the list's existing filters are left unchanged and nothing is
				// persisted.
				if(!filterDialog.isCanceled()) {
					try {
						filters.add(UIConstants.ACTIVE_STATUS_FILTER);
						filters.add(UIConstants.IWS_TYPE_FILTER);
					} catch (InvalidArgumentException e1) {
						log.error("", e1);
					}
					listMgr.getList(listName).setFilters(filters);
					listMgr.reloadList(listName);
					AppContext.instance().persistIwsProperties();
				}
			}
			else if(ActionCommand.INVITE.toString().equals(e.getActionCommand())) {
				// The node's user object must be an MLNode.
				inviteToNewIncident((MLNode) node.getUserObject());
			}
			else if(e.getActionCommand().equals(ActionCommand.DELETE_LIST.toString())) {
				//Double check node
				if(!ViewNode.NodeType.GENERIC_GROUP.equals(node.getType())) {
					log.debug("Not a list group. ignoring");
					return;
				}
				IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.dialog.epPanel.deleteConfirm.title"),
						I18NUtils.getString("ui.dialog.epPanel.deleteConfirm.body", node.getName()), AbstractMLDialog.ButtonType.YES_NO_TYPE, AbstractMLDialog.MessageType.QUESTION_TYPE);
				// Only an explicit NO cancels. The dialog is disposed on both paths.
				if(d.showDialog() == AbstractMLDialog.ReturnValue.NO) {
					d.disposeDialog();
					return;
				}
				d.disposeDialog();
				MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
				listMgr.removeEndpointList(node.getName());
				AppContext.instance().persistIwsProperties();
				
				// After the last filtered list is removed, the right-click note returns, matching
				// what componentShown does for an empty tree.
				if(listMgr.getAllFilteredListNames().size() == 0) {
					JPanel panel = createRightClickNote();
					
					if(getMainGlass() != null)
					{
						glassPanel.setCenter(true);
						glassPanel.showJPanelAt(panel, 0, 0);
					}
				}
			}
			else if(e.getActionCommand().equals(ActionCommand.RENAME_LIST.toString())) {
				// Renaming is handed to the cell editor installed in configsForTree.
				getJTree().startEditingAtPath(getJTree().getSelectionPath());
				AppContext.instance().persistIwsProperties();
			}
			else if(e.getActionCommand().equals(ActionCommand.DUPLICATE_LIST.toString())) {
				//Double check node
				if(!ViewNode.NodeType.GENERIC_GROUP.equals(node.getType())) {
					log.debug("Not a list group. ignoring");
					return;
				}
				// Duplication is delegated using the group's name as the list name.
				duplicateList(node.getName());
				log.debug(((JMenuItem)e.getSource()).getText());
			}
			
			else if(e.getActionCommand().equals(ActionCommand.EXPAND.toString())) {
				node = getGenicGroupNodefromViewNode(node);
				// With a group node found, only its subtree changes; otherwise the whole tree
				// does.
				if (node != null)
					GuiUtils.expandAllExceptGroup(getJTree(), new TreePath(node.getPath()), true);
				else
					GuiUtils.expandAllExceptGroup(getJTree(), true);				
			}
			else if(e.getActionCommand().equals(ActionCommand.COLLAPSE.toString())) {
				node = getGenicGroupNodefromViewNode(node);
				if(node != null)
					GuiUtils.expandAllExceptGroup(getJTree(), new TreePath(node.getPath()), false);
				else
					GuiUtils.expandAllExceptGroup(getJTree(), false);
			}
			else if(e.getActionCommand().equals(ActionCommand.EXPAND_ALL.toString())) {
				GuiUtils.expandAllExceptGroup(getJTree(), true);
			}
			else if(e.getActionCommand().equals(ActionCommand.COLLAPSE_ALL.toString())) {
				GuiUtils.expandAllExceptGroup(getJTree(), false);
			}
			else if(e.getActionCommand().equals(ActionCommand.FIND_ON_MAP.toString())) {
				log.debug(((JMenuItem)e.getSource()).getText());
				// Only a leaf is located on the map, but the map is shown in either case.
				if(node.isLeaf()) {
					findOnMap(node.getOriginalRef());
				}
				showMap();
			}
		}
	}
}
