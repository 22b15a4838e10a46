/*
 * Builds the endpoint tree panel, in which on-demand endpoint lists appear as top-level branches
 * and a right-click menu creates, renames, duplicates, deletes, fills and expands them.
 * configsForTree prepares the tree with an inline name editor, drag support, tooltips and a
 * glass-pane note that shows while no list exists. Before each popup, updatePopupMenu picks a row
 * of menuData for the selected node and passes the sorted list names so one "add to list" item is
 * built per list. The shared PopupMenuListener dispatches clicks by action-command string, changes
 * lists through the MLEndpointListManager from AppContext and then persists the properties. update
 * refreshes listNames when the manager notifies observers, and the expansion hooks record open and
 * closed state per list.
 */
package net.dalnovan.ims.client.ui.eplist;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Observable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.decorators.GlassPanelUI;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.menubuilder.DynamicPopupMenuBuilder;
import net.dalnovan.ims.client.common.menubuilder.PopupMenuBuilder;
import net.dalnovan.ims.client.common.widgets.FixedLengthPlainDocument;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.MLNodeExistsException;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.client.ui.eplist.render.MLJTreeBase;
import net.dalnovan.ims.client.ui.eplist.render.MLStripJTree;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.GhostComponentAdapter;
import net.rendara.ims.client.iws.guirevamp.GhostGlassPane;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends JTreePanelBuilder with multi-list menus, list management actions and per-list expansion
 * tracking; listNames is shared between menu building and click handling, so both must see the
 * same order.
 */
public class MultiRootJTreePanelBuilder extends JTreePanelBuilder {

    private static Log log = LogFactory.getLog(MultiRootJTreePanelBuilder.class);
    /**
     * Static, so one listener serves every builder. Because PopupMenuListener is an inner class,
     * this single instance works on the tree, listNames and glass panel of whichever builder first
     * created it.
     */
    private static PopupMenuListener listener;
    
    // for dynamic list
    private List<String> listNames;
    /**
     * Built during field initialization, before the constructor body runs, so
     * createStaticMenuItems and getPopupListener are already called when the constructor assigns
     * listNames.
     */
    private PopupMenuBuilder menuBuilder = new MultiRootStaticPopupMenuBuilder(createStaticMenuItems());
    /**
     * Only created when getMainGlass() returns a non-null panel; code that uses it checks
     * getMainGlass() first.
     */
    protected GlassPanelUI glassPanel;

    /*
     * Menu index to provide info about updating popup menu at run time.
     */

    private enum ActionCommand {
        /**
         * The ordinals of these constants match the positions of the components in the array
         * createStaticMenuItems returns: INVITE is 0, SEPERATOR1 is 3, SEPERATOR2 is 8 and
         * FIND_ON_MAP is 13, so reordering constants or items breaks the mapping.
         */
        INVITE,
        ADD_TO_NEW_LIST,
        CREATE_NEW_LIST,
        SEPERATOR1,
        RENAME_LIST,
        DUPLICATE_LIST,
        DELETE_LIST,
        DELETE_AGENCY,
        SEPERATOR2,
        EXPAND,
        COLLAPSE,
        EXPAND_ALL,
        COLLAPSE_ALL,
        FIND_ON_MAP,
        /**
         * Ordinal 14 matches the final separator in the static array; menu rows list it where the
         * per-list "add to" items belong, and findPostionOf locates it to compute insertion and
         * click offsets.
         */
        ADD_TO_LIST
    }
    
    /**
     * One row per menu variant, each holding ActionCommand ordinals in display order. Rows 0 to 2
     * are picked by ViewNode.NodeType ordinal, so their order must follow that enum; rows 3 and 5
     * are picked for leaves and the last row for no selection, all in
     * MultiRootStaticPopupMenuBuilder.updateMenu.
     */
    private static final Integer[][] menuData = {
        
        // ViewNode.NodeType.IW node
        {ActionCommand.INVITE.ordinal(),
         ActionCommand.ADD_TO_NEW_LIST.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.DELETE_AGENCY.ordinal(),
         ActionCommand.SEPERATOR2.ordinal(),
         ActionCommand.ADD_TO_LIST.ordinal(),
         ActionCommand.EXPAND.ordinal(),
         ActionCommand.COLLAPSE.ordinal()
        },
        
        // ViewNode.NodeType.EM node
        {ActionCommand.INVITE.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.EXPAND.ordinal(),
         ActionCommand.COLLAPSE.ordinal()
        },
        
        // ViewNode.NodeType.GENERIC_GROUP node (ON-DEMAND LISTS NODE)
        {ActionCommand.CREATE_NEW_LIST.ordinal(),
         ActionCommand.RENAME_LIST.ordinal(),
         ActionCommand.DUPLICATE_LIST.ordinal(),
         ActionCommand.DELETE_LIST.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.EXPAND.ordinal(),
         ActionCommand.COLLAPSE.ordinal(),
         ActionCommand.SEPERATOR2.ordinal(),
         ActionCommand.EXPAND_ALL.ordinal(),
         ActionCommand.COLLAPSE_ALL.ordinal()
        },
        
        //AIW leaf
        {ActionCommand.INVITE.ordinal(),
         ActionCommand.FIND_ON_MAP.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.EXPAND.ordinal(),
         ActionCommand.COLLAPSE.ordinal()
        },

        //EM leaf
        {ActionCommand.CREATE_NEW_LIST.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.EXPAND.ordinal(),
         ActionCommand.COLLAPSE.ordinal()
        },
        //AIW group
        {ActionCommand.INVITE.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.EXPAND.ordinal(),
         ActionCommand.COLLAPSE.ordinal()
        },
        //All ON-DEMAD menu
        {ActionCommand.CREATE_NEW_LIST.ordinal(),
         ActionCommand.SEPERATOR1.ordinal(),
         ActionCommand.EXPAND_ALL.ordinal(),
         ActionCommand.COLLAPSE_ALL.ordinal()
        }
    };
    
    /**
     * listNames starts empty, so until update runs no per-list items are offered.
     */
    public MultiRootJTreePanelBuilder() {
        // for dynamic menu items
        listNames = new ArrayList<String>();
    }
    
    /**
     * Makes the tree editable only through the custom editor, whose isCellEditable rejects every
     * non-null event, so user gestures never start editing and only the Rename action does.
     */
    protected void configsForTree (JTree tree) {
        tree.setEditable(true);            
        
        // Assumes the tree's renderer is a DefaultTreeCellRenderer; any other renderer type makes
        // this cast throw ClassCastException.
        tree.setCellEditor(new MultiRootHierarchyJTreeCellEditor(tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));

        // DnD 
        configDnD(tree);
        
        // The note is driven by the glass panel's visibility: showing it with an empty root
        // displays the right-click hint in the centre, and hiding it removes the hint.
        if (getMainGlass() != null) {
            this.glassPanel = new GlassPanelUI();
            getMainGlass().setUI(glassPanel);
            getMainGlass().addComponentListener(new ComponentAdapter() {

                public void componentShown(ComponentEvent e) {
                    // Zero children under the root means no list exists yet, which is when the
                    // user is told to right-click to create one.
                    if (getJTree().getModel().getChildCount(getJTree().getModel().getRoot()) == 0) {
                        JPanel panel = createRightClickNote();
                        glassPanel.setCenter(true);
                        glassPanel.showJPanelAt(panel, 0, 0);
                    }
                }

                public void componentHidden(ComponentEvent e) {
                    glassPanel.hidePanel();
                }
            });
        }
        //Tell ToolTipManager about our tree/JTable so it can get mouse move events
        //from it.
        ToolTipManager.sharedInstance().registerComponent(tree);
    }

    /**
     * Requires the tree to be an MLJTreeBase; getJTree supplies an MLStripJTree for this builder.
     */
    private void configDnD(JTree tree) {
    	
        ((MLJTreeBase)tree).setComponentAdapter(getComponentAdopter());
    }    
    
    /**
     * Variant used without a tree selection: args[0] is null, so the builder falls back to the
     * last menuData row; when lists exist it also passes ADD_TO_NEW_LIST's ordinal (1) as the
     * position and the generated per-list items.
     */
    protected void updatePopupMenu(JPopupMenu menu) {
    	Object[] args = null;
    	if (listNames.isEmpty()) {
    		args = new Object[]{null};
    	} else {    
    		args = new Object[]{null, ActionCommand.ADD_TO_NEW_LIST.ordinal(), createDynamicItems(listNames)};
    	}
    	
        this.menuBuilder.updateMenu(menu, args);        
    }
    
    /**
     * Returns one item per list name plus a trailing separator, so two names give three
     * components. Every item carries the same ADD_TO_LIST command, so the clicked list is later
     * recovered from the item's menu position, not from its command.
     */
    private Component[] createDynamicItems(List<String> listNames) {
    	if (listNames.isEmpty()) {
    		return new Component[0];
    	}
    	// next ActionCommand.ADD_TO_NEW_LIST menu item
    	Component[] comp = new Component[listNames.size() + 1];   	    	
    	int counter = 0;
    	for (String listName : listNames) {
    		// The list name is formatted into the localized label, so labels differ per list while
    		// the command string stays the same.
    		String label = I18NUtils.getString("ui.mainFrame.epPanel.menuItem.addToList", listName);
            JMenuItem item = new JMenuItem(label);
            item.setActionCommand(ActionCommand.ADD_TO_LIST.toString());
            item.addActionListener(getPopupListener());
            comp[counter++] = item;
    	}
        // add a menu separator
        comp[counter] = new JSeparator();
        
        return comp;
    }
    
    /**
     * The popup menu needs to be updated when the type of node is changed. 
     * 
     * @param tree
     */
    protected void updatePopupMenu(JTree tree, JPopupMenu menu) {
    	
        // Reads the selection at popup time, so the menu reflects whichever node was last
        // selected, not necessarily the one under the mouse.
        ViewNode<MLNode> viewNode = (ViewNode<MLNode>)tree.getLastSelectedPathComponent();
        if (viewNode != null) {
        	
        	Object[] args = null;
        
        	// no List names
        	if (listNames.isEmpty()) {
        		args = new Object[]{viewNode};
        	} else {        	 
        		// pos is where ADD_TO_LIST sits within the row for this node type; the IW row has
        		// it at position 5, so the per-list items are requested there.
        		int pos = findPostionOf(ActionCommand.ADD_TO_LIST.ordinal(), menuData[viewNode.getType().ordinal()]);
        		// A result of -1 means the row has no ADD_TO_LIST entry, as in the EM row, so no
        		// per-list items are passed and the menu keeps only its row.
        		if (pos == -1) {
        			args = new Object[]{viewNode};
        		} else {        		
        			args = new Object[]{viewNode, pos, createDynamicItems(listNames)};       			       			
        		}    		
        	}        
            this.menuBuilder.updateMenu(menu, args);
        } else {
            // viewNode is null here, which the builder maps to the last menuData row, the menu for
            // the all-lists area.
            this.menuBuilder.updateMenu(menu, new Object[]{viewNode});
        }
    }
    
    /**
     * Builds every item once; the per-node menus are subsets chosen by ordinal, so this order must
     * stay aligned with ActionCommand. Twelve items plus the separators fill all 15 slots, leaving
     * counter at 15.
     */
    private Component[] createStaticMenuItems() {
        JMenuItem item;
        
        Component[] comp = new Component[15]; // three seperators
        int counter = 0;
        
        item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.inviteToInc"));
        item.setActionCommand(ActionCommand.INVITE.toString());
        item.addActionListener(getPopupListener());
        comp[counter++] = item;
        
        item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.addToNewList"));
        item.setActionCommand(ActionCommand.ADD_TO_NEW_LIST.toString());
        item.addActionListener(getPopupListener());    
        comp[counter++] = item;
        
        item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.createList"));
        item.setActionCommand(ActionCommand.CREATE_NEW_LIST.toString());
        item.addActionListener(getPopupListener());
        comp[counter++] = item;
        
        // add a menu separator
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
        
        item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.rmFromList"));
        item.setActionCommand(ActionCommand.DELETE_AGENCY.toString());
        item.addActionListener(getPopupListener());
        comp[counter++] = item;
        
        // add a menu separator
        comp[counter++] = new JSeparator();
        
        item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.expandList"));
        item.setActionCommand(ActionCommand.EXPAND.toString());
        item.addActionListener(getPopupListener());
        comp[counter++] = item;
        
        item = new JMenuItem(I18NUtils.getString("ui.mainFrame.epPanel.menuItem.collapseList"));
        item.setActionCommand(ActionCommand.COLLAPSE.toString());
        item.addActionListener(getPopupListener());
        comp[counter++] = item;
        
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

        // add a menu separator
        comp[counter++] = new JSeparator();
        
        return comp;
    }
        
    /**
     * Lazily creates the shared static listener; the first call happens during the first builder's
     * field initialization.
     */
    private PopupMenuListener getPopupListener() {

        if (listener == null) {
            listener = new PopupMenuListener();
        }
        return listener;
    }

    @Override
    protected JTree getJTree() {
        // Creates the tree on first use so configDnD and the menu code always receive the same
        // MLStripJTree instance.
        if (jTree == null) {
            jTree = new MLStripJTree();
        }
        return jTree;
    }

    
    /**
     * Passing the source name as the new name works because duplicateResolution finds it taken and
     * derives a tagged name from it.
     */
    protected void duplicateList(String sourceList) {
    	duplicateList(sourceList, sourceList);
    }
    
    /**
     * Creates a list of the same type as the current model, copies the source filters under the
     * new name, copies every endpoint and then persists. Null names return without changes.
     */
    private void duplicateList(String sourceList, String newList) {

    	    	
    	if (sourceList== null || newList == null) {
    		return;
    	}
        
    	MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
    	
    	// check for duplicate list name 
    	String listName = duplicateResolution(newList);
    	
    	// get current model type
    	String nodeType =  ((ViewModel)getJTree().getModel()).getFirstNode().getName();
    	// The model's first node name is parsed as the list type, so the duplicate gets the same
    	// EndpointListTypeEnum as the lists already shown.
    	EndpointListTypeEnum listType = EndpointListTypeEnum.parse(nodeType);
    	
    	// Stops before any copying when the inherited create call reports failure, so no partial
    	// list is filled.
    	if (!createMultiRootCustomList(listName, listType)) {
    		log.debug(listName + " can not be created");
    		return;
    	}
    	
    	// clone
    	MLNodeList list = listMgr.getList(listName);
    	// When the source list has no filters the duplicate gets null filters; otherwise the
    	// clone's id is changed to the new list name so it belongs to the duplicate.
    	FilterSet clonedfilters = null;
    	if (listMgr.getList(sourceList).getFilters() != null) {
	    	clonedfilters = listMgr.getList(sourceList).getFilters().clone();
	    	clonedfilters.setId(listName);
    	}
    	list.setFilters(clonedfilters);
    	
    	// clone nodes
    	Collection<MLNode> nodes = listMgr.getAllEndpoints(sourceList);
         // Nodes are added one by one through the manager rather than by sharing the source
         // collection, so each list keeps its own membership.
         for (MLNode node : nodes) {
        	 listMgr.addNode(node, listName);
         }
         AppContext.instance().persistIwsProperties(); 
    }
    
    /**
     * Recursive: if the name is free it is returned unchanged; otherwise the localized duplicate
     * tag is applied to that name and the result is checked again, repeating until a name with no
     * existing list is found.
     */
    private String duplicateResolution(String listName) {
    	 MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
    	 String ret = null;
    	 if (!listMgr.isListExist(listName)) {
    		 ret = listName;
    	 } else {
    		 String temp = I18NUtils.getString("ui.mainFrame.epPanel.list.duplicate.tag", listName);
    		 ret = duplicateResolution(temp);
    	 }
    	 return ret;
    }
    
    
    
    /**
     * Removes a subtree from a list depth first: IWS and RESOURCE children are removed directly,
     * any other child is recursed into, and finally the node itself. An agency with a group
     * holding one IWS removes the IWS, then the group, then the agency.
     */
    protected void removeFromParent(MLEndpointListManager listMgr, MLNode mlNode, String listName) {
    	List<MLNode> children = mlNode.getChildren();
    	// A node with null children returns immediately, so that node itself is not removed from
    	// the list.
    	if (children == null) {
    		return;
    	}
    	for (MLNode child : children) {
    		if (!MLNode.NodeType.IWS.equals(child.getNodeType()) && !MLNode.NodeType.RESOURCE.equals(child.getNodeType())) {
    			removeFromParent(listMgr, child, listName);
    		} else {
    			listMgr.removeFromList(child, listName);
    		}
    	}
    	// remove the parent itself
		listMgr.removeFromList(mlNode, listName);
    }

    
	/**
	 * Returns a transparent horizontal panel: a 5-pixel strut, the hint label, then a 10 by 25
	 * rigid area that keeps the panel at least 25 pixels tall.
	 */
	protected JPanel createRightClickNote() {
		JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBackground(null);
        panel.setOpaque(false);

        String str = I18NUtils.getString("ui.mainFrame.epPanel.newList.note");
        JLabel label = new JLabel(str);
        label.setFont(new Font("Script", Font.PLAIN, 14));
        label.setForeground(UIConstants.DIALOG_FG_COLOR);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(10, 25)));
        return panel;
	}
	
	/**
	 * Dispatches on the menu item's action command, compared with the ActionCommand names; node is
	 * the tree's current selection at click time.
	 */
	private class PopupMenuListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
    		
    		ViewNode node = (ViewNode)getJTree().getLastSelectedPathComponent(); 
    		    		
            if (e.getActionCommand().equals(ActionCommand.INVITE.toString())) {
                
                log.debug(((JMenuItem) e.getSource()).getText());
                // Invites the endpoint behind the selected tree node to a new incident.
                inviteToNewIncident((MLNode)node.getUserObject());
            } else if (e.getActionCommand().equals(ActionCommand.CREATE_NEW_LIST.toString())) {
                log.debug("Create new list is clicked");
                // input list name
                NewEndpointListConfirmDialog dialog = new NewEndpointListConfirmDialog(
                            IncidentsFrame.getInstance(), true);
                    // The name is read right after setVisible returns, and a null or empty name is
                    // treated as cancel.
                    dialog.setVisible(true);

                    String listName = dialog.getName();
                    // user hit cancel
                    if (StringUtils.isEmpty(listName)) {
                        return;
                    }
                MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
                // After creation the new list gets filters for active status and IWS type plus an
                // empty AgencyName filter set that later agency filters can populate.
                if (! createMultiRootCustomList(listName)) {
                    log.debug(listName + " can not be created");
                    return;
                }
                try {
					MLNodeList nodeList = listMgr.getList(listName);
					FilterSet filters = new FilterSet(listName);
					filters.add(UIConstants.ACTIVE_STATUS_FILTER);
					filters.add(UIConstants.IWS_TYPE_FILTER);
					FilterSet agencyFilter = new FilterSet("AgencyName");
					filters.add(agencyFilter);
					nodeList.setFilters(filters);
				} catch (InvalidArgumentException e1) {
					log.error("", e1);
				}
                AppContext.instance().persistIwsProperties();
                // Hides the empty-list hint because at least one list now exists.
                if (getMainGlass() != null) {
                    glassPanel.hidePanel();
                }
            } else if (e.getActionCommand().equals(ActionCommand.ADD_TO_NEW_LIST.toString())) {
                log.debug("Add to new list is clicked");
                // input list name
                NewEndpointListConfirmDialog dialog = new NewEndpointListConfirmDialog(
                            IncidentsFrame.getInstance(), true);
                    // Unlike Create list, this also fills the new list with the whole agency
                    // owning the selected node, together with a matching agency filter.
                    dialog.setVisible(true);

                    String listName = dialog.getName();
                    // user hit cancel
                    if (StringUtils.isEmpty(listName)) {
                        return;
                    }
                MLEndpointListManager listMgr = 
                    AppContext.instance().getEpListMgr();
                if (! createMultiRootCustomList(listName)) {
                    log.debug(listName + " can not be created");
                    return;
                }
                try {
                    MLNodeList nodeList = listMgr.getList(listName);
                    
                    FilterSet filters = new FilterSet(listName);
                    filters.add(UIConstants.ACTIVE_STATUS_FILTER);
                    filters.add(UIConstants.IWS_TYPE_FILTER);
                    nodeList.setFilters(filters);
                    
                    // Resolves the owning agency per node kind: an agency uses itself, a
                    // sub-agency group uses its parent, and an endpoint uses its grandparent when
                    // it sits in a group or its parent otherwise.
                    if (node.isAgency()) {
                        GuiUtils.addAgencyFilter(listMgr, listName, node.getName());
                        addAllChildren(listMgr, listName, node.getOriginalRef());
                        
                    } else if (node.isSubAgencyGroup()){
                        
                        MLNode mlNode = node.getOriginalRef();
                        
                        GuiUtils.addAgencyFilter(listMgr, listName, mlNode.getParent().getName());
                        addAllChildren(listMgr, listName, mlNode.getParent());
                        
                    } else {
                    
                        // Any node that is neither agency nor sub-agency group is assumed to wrap
                        // an EndpointMLNode.
                        EndpointMLNode mlNode = (EndpointMLNode)node.getOriginalRef();
                        
                        if (mlNode.hasGroup()) {
                        	GuiUtils.addAgencyFilter(listMgr, listName, mlNode.getParent().getParent().getName());
                            addAllChildren(listMgr, listName, mlNode.getParent().getParent());
                            
                        } else {
                        	GuiUtils.addAgencyFilter(listMgr, listName, mlNode.getParent().getName());
                            addAllChildren(listMgr, listName, mlNode.getParent());                        
                        }} 
                    // Persisting happens only when the add succeeds; an MLNodeExistsException
                    // skips it and shows a warning dialog instead.
                    AppContext.instance().persistIwsProperties();
                } catch (MLNodeExistsException ex)  {
                    String body = I18NUtils.getString(
                        "", node.getName(), listName);
                    
                    IDialog d = new MessageMLDialog(
                        IncidentsFrame.getInstance(), 
                        I18NUtils.getString("ui.dialog.epPanel.epExist.title"),
                        body, AbstractMLDialog.MessageType.WARNING_TYPE);
                    d.showDialog();
                    d.disposeDialog();          
                    log.debug(body);
                } catch (InvalidArgumentException ex) {
					log.error("", ex);
				}

            } else if (e.getActionCommand().equals(ActionCommand.ADD_TO_LIST.toString())) {

            	// The clicked item's position in the popup, minus the position of ADD_TO_LIST in
            	// this node's row, gives its index in listNames; this only holds while listNames
            	// keeps the order used to build the menu.
            	int index = getPopupMenu().getComponentIndex((Component)e.getSource());
            	String listName = listNames.get(menuIndex2ListIndex(node, index, ActionCommand.ADD_TO_LIST));
            	
                MLEndpointListManager listMgr = 
                    AppContext.instance().getEpListMgr();
                
                try {
                    
                    // An agency is added as itself; any other node adds its parent's agency and
                    // all of that parent's children.
                    if (node.isAgency()) {
                        GuiUtils.addAgencyFilter(listMgr, listName,
                        		node.getName());
                        addAllChildren(listMgr, listName, node.getOriginalRef());
                    } else {
                        GuiUtils.addAgencyFilter(listMgr, listName,
                        		node.getOriginalRef().getParent().getName());
                        addAllChildren(listMgr, listName, node.getOriginalRef().getParent());
                    }
                } catch (MLNodeExistsException ex)  {
                    String body = I18NUtils.getString(
                        "", node.getName(), listName);
                    
                    IDialog d = new MessageMLDialog(
                        IncidentsFrame.getInstance(), 
                        I18NUtils.getString("ui.dialog.epPanel.epExist.title"),
                        body, AbstractMLDialog.MessageType.WARNING_TYPE);
                    d.showDialog();
                    d.disposeDialog();  
                    log.debug(body);
                }         
                // Runs after both the success and the MLNodeExistsException paths, so partial
                // additions made before the exception are also persisted.
                AppContext.instance().persistIwsProperties();
                if (log.isDebugEnabled()) {
                    log.debug(((JMenuItem) e.getSource()).getText());
                }

            } else if (e.getActionCommand().equals(ActionCommand.DELETE_LIST.toString())) {
                
                log.debug(((JMenuItem) e.getSource()).getText());
                
                // Only list nodes can be deleted; any other selection is logged and ignored.
                if (!ViewNode.NodeType.GENERIC_GROUP.equals(node.getType())) {
                    log.debug("Not a list group. ignoring");
                    return;
                }
                
                IDialog d = new MessageMLDialog(
                        IncidentsFrame.getInstance(), 
                        I18NUtils.getString("ui.dialog.epPanel.deleteConfirm.title"),
                        I18NUtils.getString("ui.dialog.epPanel.deleteConfirm.body", node.getName()), 
                        AbstractMLDialog.ButtonType.YES_NO_TYPE, AbstractMLDialog.MessageType.QUESTION_TYPE);
                // Only an explicit NO aborts; every other dialog result goes on to delete.
                if (d.showDialog() == AbstractMLDialog.ReturnValue.NO) {
                    d.disposeDialog();
                    return;
                }
    
                d.disposeDialog();
    
                MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
                
                // delete the list
                listMgr.removeEndpointList(node.getName());
    
                AppContext.instance().persistIwsProperties();
                
                // When the last on-demand list is gone the right-click hint is shown again,
                // matching the empty-root check in configsForTree.
                if (listMgr.getAllOnDemandList().size() == 0) {
                    JPanel panel = createRightClickNote();
                    if (getMainGlass() != null) {
                        glassPanel.setCenter(true);
                        glassPanel.showJPanelAt(panel, 0, 0);
                    }
                }
            } else if (e.getActionCommand().equals(ActionCommand.DELETE_AGENCY.toString())) {
                
                log.debug(((JMenuItem) e.getSource()).getText());
                
                // only agency can be deleted
                if (!node.isAgency()) {
                    return;
                }
                
                // The agency's enclosing list node supplies the list name to remove from; without
                // it nothing is changed.
                ViewNode listNode = getGenicGroupNodefromViewNode(node);
    
                String listName = null;
                if (listNode == null) {
                    log.warn("Can't find the designate list");
                    return;
                }
                
                listName = listNode.getName();
    
                MLNode mlNode = node.getOriginalRef();
                String body = I18NUtils.getString("ui.dialog.epPanel.rmFromListConfirm.body", 
                        mlNode.getName(), listName);                        
                    
                IDialog d = new MessageMLDialog(
                        IncidentsFrame.getInstance(), 
                        I18NUtils.getString("ui.dialog.epPanel.rmFromListConfirm.title"),
                        body, 
                        AbstractMLDialog.ButtonType.YES_NO_TYPE, AbstractMLDialog.MessageType.QUESTION_TYPE);
                if (d.showDialog() == AbstractMLDialog.ReturnValue.NO) {
                    d.disposeDialog();
                    return;
                }
                d.disposeDialog();
                
                // Removes the agency and its whole subtree from the list before dropping its
                // agency filter, so the filter does not bring the removed endpoints back.
                removeFromParent(AppContext.instance().getEpListMgr(), mlNode, listName);
    
                MLEndpointListManager listMgr = 
                    AppContext.instance().getEpListMgr();
                // remove agency filter
                GuiUtils.removeAgencyFilter(listMgr, listName, mlNode.getName());    
                
                if (log.isDebugEnabled()) {
                    log.debug("Print all int list "  + listName + " ===========");
                    GuiUtils.printMLNodeList(AppContext.instance().
                            getEpListMgr().getList(listName));
                }
                // Saves the list changes for this action.
                AppContext.instance().persistIwsProperties();
            } else if (e.getActionCommand().equals(ActionCommand.RENAME_LIST.toString())) {
                // startEditingAtPath reaches the editor's isCellEditable with a null event, the
                // only case it allows, and then only for nodes whose names are editable.
                log.debug(((JMenuItem) e.getSource()).getText());
                // edit the list name
                getJTree().startEditingAtPath(getJTree().getSelectionPath());
            } else if (e.getActionCommand().equals(ActionCommand.DUPLICATE_LIST.toString())) {
                
                // Duplicating applies only to list nodes; other selections are logged and ignored.
                if (!ViewNode.NodeType.GENERIC_GROUP.equals(node.getType())) {
                    log.debug("Not a list group. ignoring");
                    return;
                }
                
            	duplicateList(node.getName());
                log.debug(((JMenuItem) e.getSource()).getText());
            } else if (e.getActionCommand().equals(ActionCommand.EXPAND.toString())) {
            	
      		
            	// Expansion is scoped to the list containing the selection; a null result means
            	// the selection is not inside a list, so all lists are expanded instead.
            	node = getGenicGroupNodefromViewNode(node);            		
            	if (node != null) {
            		GuiUtils.expandAllExceptGroup(getJTree(), new TreePath(node.getPath()), true);
            	} else {
            	    // this is all on-demand list case
            		GuiUtils.expandAllExceptGroup(getJTree(), true);            		
            	}
                log.debug(((JMenuItem) e.getSource()).getText());
            } else if (e.getActionCommand().equals(ActionCommand.COLLAPSE.toString())) {
                
            	node = getGenicGroupNodefromViewNode(node);
            	if (node != null) {
            		GuiUtils.expandAllExceptGroup(getJTree(), new TreePath(node.getPath()), false);
            	} else {
            		GuiUtils.expandAllExceptGroup(getJTree(), false);            		
            	}
            	
                log.debug(((JMenuItem) e.getSource()).getText());
            } else if (e.getActionCommand().equals(ActionCommand.EXPAND_ALL.toString())) {
                
        		// Expands or collapses every list regardless of the selection, using the same
        		// helper with the whole tree.
        		GuiUtils.expandAllExceptGroup(getJTree(), true);
                log.debug(((JMenuItem) e.getSource()).getText());
            } else if (e.getActionCommand().equals(ActionCommand.COLLAPSE_ALL.toString())) {
                
            	
        		GuiUtils.expandAllExceptGroup(getJTree(), false);

        		log.debug(((JMenuItem) e.getSource()).getText());
            } else if (e.getActionCommand().equals(ActionCommand.FIND_ON_MAP.toString())) {
                log.debug(((JMenuItem) e.getSource()).getText());
                // Only a leaf carries an endpoint to locate, but the map is brought forward for
                // any selection.
                if (node.isLeaf()) {
                    findOnMap(node.getOriginalRef());
                }
                // bring map frame into focus
                showMap();
            } 
        }
    }
    
    /**
     * Converts a popup position into a listNames index. With the IW row, ADD_TO_LIST sits at
     * position 5, so an item clicked at menu index 7 gives list index 2.
     */
    private int menuIndex2ListIndex(ViewNode node, int menuIndex, ActionCommand command) {
    	
    	Integer[] source = null;
    	// A null node uses the last row, mirroring the menu chosen when nothing is selected.
    	if (node == null) {
    		source = menuData[menuData.length - 1]; // for ALL ON-DEMAND LISTS node
    	} else {
    		source = menuData[ node.getType().ordinal()];
    	}
    	int pos = findPostionOf(command.ordinal(), source);   	
    	return (menuIndex - pos);
    }


    /**
     * Observer callback from the list manager: replaces listNames with the current on-demand lists
     * and sorts them case-insensitively, which fixes the order of the per-list menu items and of
     * the click-to-index mapping.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Assumes the only observable registered with this builder is the MLEndpointListManager.
        MLEndpointListManager listMgr = (MLEndpointListManager) o;
        
        // refresh list names
        listNames = listMgr.getAllOnDemandList(); 
        // sort
        Collections.sort(listNames, String.CASE_INSENSITIVE_ORDER);
    }
    
    
    
/**
 * Inline editor for list names; as an inner class it reads the selection through the outer
 * builder's getJTree.
 */
class MultiRootHierarchyJTreeCellEditor extends DefaultTreeCellEditor {
	
    
    public MultiRootHierarchyJTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
        // When editing ends, either committed or cancelled, scrolls the edited row back into view
        // with x forced to 0 so the row's left edge is shown rather than the editor's horizontal
        // offset.
        addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                if (editingComponent != null) {
                    // scroll
                    Rectangle bound = editingComponent.getBounds();
                    bound.setBounds(0, bound.y, bound.width, bound.height);
                    tree.scrollRectToVisible(bound);
                }
            }

            public void editingCanceled(ChangeEvent e) {
                if (editingComponent != null) {
                    Rectangle bound = editingComponent.getBounds();
                    bound.setBounds(0, bound.y, bound.width, bound.height);
                    tree.scrollRectToVisible(bound);                    
                }
            }
        });
		
	}
    /**
     * Returns false for every non-null event, so mouse clicks and key presses never start editing;
     * a null event, as sent when editing is started from code, is accepted only when the selected
     * node reports an editable name.
     */
    @Override
    public boolean isCellEditable(EventObject event) {
        boolean ret = false;
        if (event == null) {
            ViewNode viewNode = 
                (ViewNode)getJTree().getLastSelectedPathComponent();
            if (event == null && (viewNode != null) && viewNode.isNameEditiabe()) {
                ret = super.isCellEditable(event);
            } else {
              ret = false;
            }
        }
        return ret;
    }

    @Override
    protected TreeCellEditor createTreeCellEditor() {
        // Builds the text-field editor with the tree's themed editor border and a
        // FixedLengthPlainDocument created with 40 as its length.
        Border aBorder = UIManager.getBorder("Tree.editorBorder");
        JTextField textField = new 
        DefaultTreeCellEditor.DefaultTextField(aBorder);       
        textField.setDocument(new FixedLengthPlainDocument(40));
        DefaultCellEditor editor = new DefaultCellEditor(textField) {
            @Override
            public boolean shouldSelectCell(EventObject event) {
                return super.shouldSelectCell(event);
            }
        };
        
        return editor;       
    }
}

    /**
     * Returns a new adapter on the incidents glass pane on every call; configDnD installs it on
     * the tree.
     */
    protected GhostComponentAdapter getComponentAdopter() {
        return new GhostComponentAdapter(IncidentsFrame.getIncidentsGlassPane(),
                "endpoint tree");
    }    
    
    
    /**
     * Translates the node passed in args[0] into the menuData row that the dynamic builder
     * expects, keeping any position and per-list items given by the caller.
     */
    class MultiRootStaticPopupMenuBuilder extends DynamicPopupMenuBuilder {
        public MultiRootStaticPopupMenuBuilder(Component[] staticMenuItems) {
            super(staticMenuItems);
        }       
                
        @Override
        public JPopupMenu updateMenu(JPopupMenu menu, Object[] args) {
            ViewNode<MLNode> viewNode = (ViewNode<MLNode>)args[0];
            // No selection: the last row is written into the caller's array, keeping any extra
            // entries it holds.
            if (viewNode == null) {
                args[0] = menuData[menuData.length - 1]; 
            } else if (viewNode.isLeaf() && !hasWebMap) {
                args  = new Object[]{menuData[5]};
            } else if (viewNode.isLeaf() && hasWebMap) {
                if (viewNode.hasLocation()) {
                    args  = new Object[]{menuData[3]};
                } else {
                    args  = new Object[]{menuData[5]};
                }
            } else {
                // Non-leaf nodes use the row at their NodeType ordinal.
                args[0] = menuData[viewNode.getType().ordinal()];
            }
            
            return super.updateMenu(menu, args);
        }
    }
    
    /**
     * Looks up the list container for a list name through the tree model.
     */
    private MLNodeList getBaseContainer(AbstractTreeModelBase modelBase, String listName) {

        return modelBase.findBaseContainer(listName);
    }

    /**
     * Path element 0 is the root and element 1 is the list node, so paths of length 1 (the root)
     * are ignored. For [root, MyList, AgencyX] the container of MyList records the path's string
     * form as collapsed.
     */
    @Override
    protected void treeCollapsedProcess(TreeExpansionEvent event) {
        TreePath treePath = event.getPath();
        if (treePath.getPath().length > 1) {
            AbstractTreeModelBase modelBase = (AbstractTreeModelBase) getJTree().getModel();
            String listName = treePath.getPath()[1].toString();
            MLNodeList container = getBaseContainer(modelBase, listName);
            container.setExpanded(treePath.toString(), false);
        }

    }

    /**
     * Mirrors treeCollapsedProcess: records the expanded path in the container of the list named
     * by path element 1.
     */
    @Override
    protected void treeExpandedProcess(TreeExpansionEvent event) {
        TreePath treePath = event.getPath();
        if (treePath.getPath().length > 1) {
            AbstractTreeModelBase modelBase = (AbstractTreeModelBase) getJTree().getModel();
            String listName = treePath.getPath()[1].toString();
            MLNodeList container = getBaseContainer(modelBase, listName);
            container.setExpanded(treePath.toString(), true);
        }
    }

}
