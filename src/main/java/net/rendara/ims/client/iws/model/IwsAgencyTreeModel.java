/*
 * Keeps one shared Swing tree model whose root holds agency nodes, each holding console nodes
 * either directly or inside named group nodes. Consoles are filed by the scope of their URI.
 * Agencies and groups are created on demand and removed when they become empty. Their expanded
 * state and agency order are read from, and partly written back to, IWSProperties. Every change
 * ends in fireChangeEvent, which posts a whole-tree structure change to the Swing event thread and
 * then re-opens rows whose node is flagged expanded. setJTree binds a JTree to the singleton, and
 * the selection, toggle and copy-building methods rely on that tree.
 */
package net.rendara.ims.client.iws.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.IwsUtil;
import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.EndPointNode;
import net.rendara.ims.client.iws.model.node.IWSGroupNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//----------------------------------------------------------------
public class IwsAgencyTreeModel implements TreeModel,
        TreeSelectionListener,
        IwsConstant
{
    // ==========  class variables  ==========
    private static Log log = LogFactory.getLog(IwsAgencyTreeModel.class);
    /**
     * The single instance returned by getInstance; setJTree registers this object, not the
     * receiver, as model and selection listener.
     */
    private static IwsAgencyTreeModel theModel;

    // ==========  instance variables  ==========
    private List<TreeModelListener> treeModelListeners;
    /**
     * Stored as given by setCurrentConsole, but handed out only through deepCopy(false) in
     * getCurrentConsole and getCurrentAgency.
     */
    private ConsoleNode currentConsole;
    private IwsUri currentIws;
    /**
     * Null until setJTree runs; expandTree tolerates null, but getSelectedAgenciesToAdd and
     * toggleOpenCloseRow require it to be set.
     */
    private JTree jTree;
    /**
     * Created in the constructor, so the rootNode == null branches of the add methods run only
     * after setRootNode(null).
     */
    private Node rootNode;
    /**
     * Updated only by valueChanged; nothing in this class clears it.
     */
    private Node selectedNode;

    // ==========  class methods  ==========
    public static IwsAgencyTreeModel getInstance()
    {
        // Unlocked fast path; the first caller falls through to the synchronized newInstance.
        if (theModel == null)
        {
            theModel = newInstance();
        }
        return theModel;
    }

    private static synchronized IwsAgencyTreeModel newInstance()
    {
        // The null check is repeated under the class lock so two threads racing on the first call
        // do not construct two models.
        if (theModel == null)
        {
            theModel = new IwsAgencyTreeModel();
        }
        return theModel;
    }

    // ==========  instance methods  ==========
    // No more subclass allowed
    private IwsAgencyTreeModel()
    {
        log.debug("IwsAgencyTreeModel instance constructed.");
        treeModelListeners = new ArrayList<TreeModelListener>();
        // Name and alias "Agencies" match the root the add methods build when the root has been
        // set to null.
        rootNode = new RootNode("Agencies", "Agencies");
    }


    //----------------------------------------------------------------
    public void addToAgencyTreeModel(ConsoleNode consoleNode)
    {
        // The local variable shadows the field; the null branch below builds a new root and
        // installs it through setRootNode.
        Node rootNode = (Node) this.getRoot();

        // The URI scope is the agency key: a new agency gets it as both name and alias, and
        // existing agencies are matched on their alias.
        String agencyAlias = consoleNode.getUri().getUriScope();
        IWSProperties iwsProperties = IWSProperties.getInstance();

        if (rootNode == null)
        {
            rootNode = new RootNode("Agencies", "Agencies");
            AgencyNode agencyNode = new AgencyNode(agencyAlias, agencyAlias);
            agencyNode.setIsAgencyTreeNode(true);
            try
            {
                agencyNode.addChild(consoleNode);
                rootNode.addChild(agencyNode);
                // Stored expansion rule: no value expands the agency, and otherwise
                // Boolean.parseBoolean decides, so only "true" in any case expands; for example a
                // stored "yes" collapses it.
                String expState = iwsProperties.getAppProperty("EXP_", agencyNode.getName());
                if (expState == null)
                    agencyNode.setExpanded(true); // new one - show it...
                else
                {
                    if (Boolean.parseBoolean(expState) == false)
                        agencyNode.setExpanded(false);
                    else
                        agencyNode.setExpanded(true);
                }
                agencyNode.updateRenderedComponent();
            }
            catch (NodeExistsException e)
            {
                e.printStackTrace();
            }
            // setRootNode already fires and waits for expansion; the root is then flagged expanded
            // and a second event is fired so the new agency row becomes visible.
            this.setRootNode(rootNode);   // Broadcasts tree change event
            rootNode.setExpanded(true);
            this.fireChangeEvent();       // Update tree again -- after node has been expanded
            return;
        }
        // Finds the first agency whose alias equals the scope; children of other types are
        // skipped.
        List children = rootNode.getChildren();
        boolean nodeExists = false;
        AgencyNode agencyNode = null;
        for (Iterator i = children.iterator(); i.hasNext(); )
        {
            Node node = (Node) i.next();
            if (node instanceof AgencyNode)
            {
                if (node.getAlias().equals(agencyAlias))
                {
                    nodeExists = true;
                    agencyNode = (AgencyNode) node;
                    break;
                }
            }
        }
        if (nodeExists)
        {
            // The duplicate check looks only at consoles placed directly under the agency,
            // comparing URIs with equals; consoles inside groups are not examined.
            children = agencyNode.getChildren();
            nodeExists = false;
            for (Iterator i = children.iterator(); i.hasNext(); )
            {
                Object node = i.next();
                if (node instanceof ConsoleNode)
                {
                    if (((ConsoleNode) node).getUri().equals(consoleNode.getUri()))
                    {
                        // Updating console status
                        ((ConsoleNode) node).setIsUpStatus(consoleNode.getIsUpStatus());
                        this.fireChangeEvent(); // Update the view to reflect the status changes
                        return;
                    }
                }
            }
            try
            {
                // A duplicate reported by addChild is only printed, and the change event still
                // fires.
                agencyNode.addChild(consoleNode);
            }
            catch (NodeExistsException e)
            {
                e.printStackTrace();
            }
            this.fireChangeEvent();
            return;
        }

        // need to check the property to see the order of this agencyNode, if exists
        try
        {
            // The new agency is fully built, with its console attached, before its position under
            // the root is chosen.
            agencyNode = new AgencyNode(agencyAlias, agencyAlias);
            agencyNode.setIsAgencyTreeNode(true);

            agencyNode.addChild(consoleNode);

            agencyNode.updateRenderedComponent();

            // The agency's stored order number is read from the property under its name; with no
            // stored value it is treated as "after all current children".
            int index = 0;
            if (iwsProperties.getAppProperty(agencyNode.getName()) == null)
                index = rootNode.getChildCount();
            else
                index = Integer.parseInt(iwsProperties.getAppProperty(agencyNode.getName()));
            int indexToUse = 0;
            if (rootNode.getChildCount() > 0)
            {
                List currentChildren = rootNode.getChildren();
                // Counts leading children whose stored order is lower than the new one. For
                // example, with existing orders 0, 2, 5 and a new order of 3, indexToUse becomes
                // 2, so the agency goes between 2 and 5. A child without a stored order makes
                // parseInt throw NumberFormatException, which leads to the catch below.
                for (Iterator i = currentChildren.iterator(); i.hasNext(); )
                {
                    Node node = (Node) i.next();
                    int i1 = Integer.parseInt(iwsProperties.getAppProperty(node.getName()));
                    if (index > i1)
                        indexToUse++;
                    else
                        break;
                }
                // Insertion happens only after all parsing, so a NumberFormatException always
                // leaves the agency not yet attached.
                rootNode.addChildAtPosition(agencyNode, indexToUse);
                String expState = iwsProperties.getAppProperty("EXP_", agencyNode.getName());
                if (expState == null)
                    agencyNode.setExpanded(true);
                else if (Boolean.parseBoolean(expState) == false)
                    agencyNode.setExpanded(false);
                else
                    agencyNode.setExpanded(true);
            }
            else
            {
                rootNode.addChild(agencyNode);
                String expState = iwsProperties.getAppProperty("EXP_", agencyNode.getName());
                if (expState == null)           // new one - show it...
                    agencyNode.setExpanded(true);
                else if (Boolean.parseBoolean(expState) == false)
                    agencyNode.setExpanded(false);
                else
                    agencyNode.setExpanded(true);
            }
        }
        catch (java.lang.NumberFormatException nfe)
        {
            // Fallback for missing or non-numeric order values: the agency is appended at the end
            // and forced open, ignoring any stored expansion state.
            try
            {
                rootNode.addChild(agencyNode);
                agencyNode.setExpanded(true);
                this.fireChangeEvent();
            }
            catch (NodeExistsException e)
            {
                e.printStackTrace();
            }
        }
        catch (NodeExistsException e)
        {
            e.printStackTrace();
        }
        // Reached on every path of the new-agency case, so the NumberFormatException path fires
        // two events.
        this.fireChangeEvent();
    }


    //----------------------------------------------------------------
    public void removeFromAgencyTreeModel(ConsoleNode consoleNode) throws NodeNotExistException
    {
        Node rootNode = (Node) this.getRoot();
        String agencyAlias = consoleNode.getUri().getUriScope();
        AgencyNode agencyNode = null;
        // With no root there is nothing to remove, and no event is fired.
        if (rootNode == null)
            return;

        // The agency is found by alias, in the same way as in addToAgencyTreeModel.
        List children = rootNode.getChildren();

        boolean agencyNodeExists = false;
        for (Iterator i = children.iterator(); i.hasNext(); )
        {
            Node node = (Node) i.next();
            if (node instanceof AgencyNode)
            {
                if (node.getAlias().equals(agencyAlias))
                {
                    agencyNodeExists = true;
                    agencyNode = (AgencyNode) node;
                    break;
                }
            }
        }

        if (agencyNodeExists)
        {
            IWSProperties iwsProperties = IWSProperties.getInstance();

            // A console whose parent is a group is removed from the group of that alias inside the
            // agency, not straight from the agency.
            if (consoleNode.getParentNode() instanceof IWSGroupNode)
            {
                String group = consoleNode.getParentNode().getAlias();
                Collection c = Collections.synchronizedCollection(agencyNode.getChildren());
                synchronized (c)
                {
                    Node groupNode = null;
                    for (Iterator j = c.iterator(); j.hasNext(); )
                    {
                        Node node = (Node) j.next();
                        if (node instanceof IWSGroupNode)
                        {
                            if (node.getAlias().equals(group))
                            {
                                groupNode = node;
                                break;
                            }
                        }
                    }
                    try
                    {
                        groupNode.removeChild(consoleNode);
                        // An emptied group is dropped. Its state is written only when it is
                        // collapsed, under the id from IwsUtil.getGroupNodeId, so an expanded
                        // group writes nothing.
                        if (groupNode.getChildCount() <= 0)
                        {
                            if (groupNode.isExpanded() == false)
                            {
                                String groupId = IwsUtil.getGroupNodeId(groupNode);
                                iwsProperties.setAppProperty("EXP_", groupId, Boolean.toString(groupNode.isExpanded()));
                            }
                            agencyNode.removeChild(groupNode);
                            // Removing the last child of an agency removes the agency itself. As
                            // with groups, only a collapsed state is persisted, for use by the
                            // next add.
                            if (agencyNode.getChildCount() <= 0)
                            {
                                rootNode.removeChild(agencyNode);
                                if (agencyNode.isExpanded() == false)
                                    iwsProperties.setAppProperty("EXP_", agencyNode.getName(), Boolean.toString(agencyNode.isExpanded()));
                            }
                            else
                                agencyNode.updateRenderedComponent();
                        }
                    }
                    catch (NodeNotExistException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                try
                {
                    // Consoles directly under the agency follow the same prune-and-persist rule,
                    // without the group step.
                    agencyNode.removeChild(consoleNode);
                    if (agencyNode.getChildCount() <= 0)
                    {
                        rootNode.removeChild(agencyNode);
                        if (agencyNode.isExpanded() == false)
                            iwsProperties.setAppProperty("EXP_", agencyNode.getName(), Boolean.toString(agencyNode.isExpanded()));
                    }
                    else
                        agencyNode.updateRenderedComponent();
                }
                catch (NodeNotExistException e)
                {
                    e.printStackTrace();
                }
            }
            // Fired only when the agency was found; an unknown scope leaves the tree and its
            // listeners untouched.
            this.fireChangeEvent();
        }
    }


    //----------------------------------------------------------------
    public void addToIwsGroup(ConsoleNode consoleNode, String groupName)
    {
        Node rootNode = (Node) this.getRoot();
        String alias = consoleNode.getUri().getUriScope();
        AgencyNode agencyNode = null;
        // Built on every call, but used only when the agency has no group of this name yet.
        IWSGroupNode iwsGroupNode = new IWSGroupNode(groupName, groupName);
        IWSProperties iwsProperties = IWSProperties.getInstance();

        if (rootNode == null)
        {
            rootNode = new RootNode("Agencies", "Agencies");
            try
            {
                iwsGroupNode.addChild(consoleNode);
                agencyNode = new AgencyNode(alias, alias);
                agencyNode.addChild(iwsGroupNode);
                rootNode.addChild(agencyNode);

                // Agencies default to expanded when nothing is stored, while groups below default
                // to collapsed; apart from that, both follow the same parseBoolean rule.
                String expState = iwsProperties.getAppProperty("EXP_", agencyNode.getName());
                if (expState == null)
                    agencyNode.setExpanded(true);    // new one - show it...
                else
                {
                    if (Boolean.parseBoolean(expState) == false)
                        agencyNode.setExpanded(false);
                    else
                        agencyNode.setExpanded(true);
                }
                String groupId = IwsUtil.getGroupNodeId(iwsGroupNode);
                expState = iwsProperties.getAppProperty("EXP_", groupId);
                if (expState == null)
                    iwsGroupNode.setExpanded(false);
                else
                {
                    if (Boolean.parseBoolean(expState) == false)
                        iwsGroupNode.setExpanded(false);
                    else
                        iwsGroupNode.setExpanded(true);
                }
            }
            catch (NodeExistsException e)
            {
                e.printStackTrace();
            }
            this.setRootNode(rootNode);  // Broadcasts tree change event
            rootNode.setExpanded(true);
            this.fireChangeEvent();      // Update tree again -- after node been expanded
            return;
        }
        List children = rootNode.getChildren();
        boolean nodeExists = false;
        for (Iterator i = children.iterator(); i.hasNext(); )
        {
            Node node = (Node) i.next();
            if (node instanceof AgencyNode)
            {
                if (node.getAlias().equals(alias))
                {
                    nodeExists = true;
                    agencyNode = (AgencyNode) node;
                    break;
                }
            }
        }
        // An existing group of the same alias receives the console. Stored expansion is applied
        // only to a group that is newly attached here.
        if (nodeExists)
        {
            boolean iwsGroupNodeExists = false;
            children = agencyNode.getChildren();
            nodeExists = false;
            for (Iterator i = children.iterator(); i.hasNext(); )
            {
                Node node = (Node) i.next();
                if (node instanceof IWSGroupNode)
                {
                    if (node.getAlias().equals(groupName))
                    {
                        iwsGroupNodeExists = true;
                        iwsGroupNode = (IWSGroupNode) node;
                        break;
                    }
                }
            }
            try
            {
                if (iwsGroupNodeExists)
                    iwsGroupNode.addChild(consoleNode);
                else
                {
                    iwsGroupNode.addChild(consoleNode);
                    agencyNode.addChild(iwsGroupNode);
                    String groupId = IwsUtil.getGroupNodeId(iwsGroupNode);
                    String expState = iwsProperties.getAppProperty("EXP_", groupId);
                    if (expState == null)
                        iwsGroupNode.setExpanded(false);
                    else
                    {
                        if (Boolean.parseBoolean(expState) == false)
                            iwsGroupNode.setExpanded(false);
                        else
                            iwsGroupNode.setExpanded(true);
                    }
                }
            }
            catch (NodeExistsException e)
            {
            }
            this.fireChangeEvent();
            return;
        }
        // A new agency with its new group is appended at the end of the root; unlike
        // addToAgencyTreeModel, no stored order is consulted.
        try
        {
            agencyNode = new AgencyNode(alias, alias);
            iwsGroupNode.addChild(consoleNode);
            agencyNode.addChild(iwsGroupNode);
            rootNode.addChild(agencyNode);
            String expState = iwsProperties.getAppProperty("EXP_", agencyNode.getName());
            if (expState == null)                   // new one - show it...
                agencyNode.setExpanded(true);
            else
            {
                if (Boolean.parseBoolean(expState) == false)
                    agencyNode.setExpanded(false);
                else
                    agencyNode.setExpanded(true);
            }
            String groupId = IwsUtil.getGroupNodeId(iwsGroupNode);
            expState = iwsProperties.getAppProperty("EXP_", groupId);
            if (expState == null)
                iwsGroupNode.setExpanded(false);
            else
            {
                if (Boolean.parseBoolean(expState) == false)
                    iwsGroupNode.setExpanded(false);
                else
                    iwsGroupNode.setExpanded(true);
            }
            agencyNode.updateRenderedComponent();
        }
        catch (NodeExistsException e)
        {
            e.printStackTrace();
        }
        this.fireChangeEvent();
    }


    //----------------------------------------------------------------
    public void setCurrentIwsUri(IwsUri uri)
    {
        // A plain holder; nothing else in this class reads it.
        this.currentIws = uri;
    }


    //----------------------------------------------------------------
    public IwsUri getCurrentIwsUri()
    {
        return this.currentIws;
    }


    //----------------------------------------------------------------
    public void fireChangeEvent()
    {
        // Work is posted to the Swing event thread and the caller returns at once. The rootNode
        // field is read when the task runs, so a root swapped in before then is the one reported.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The path holds only the root, so listeners rebuild the whole tree. The event
                // source is the Runnable, because "this" here refers to the anonymous class.
                TreeModelEvent event = new TreeModelEvent(this, new Object[] {
                    rootNode
                });
                // Same lock as addTreeModelListener and removeTreeModelListener, so the list
                // cannot change during delivery.
                synchronized (treeModelListeners)
                {
                    for (int i = 0; i < treeModelListeners.size(); i++)
                        treeModelListeners.get(i).treeStructureChanged(event);
                }
                // JTree drops the expansion of descendants on a structure change, so the nodes'
                // own expanded flags are applied again afterwards.
                expandTree();
            }
        });
    }


    //----------------------------------------------------------------
    private void expandTree()
    {
        if (jTree != null)
        {
            // getRowCount is read again on each pass, so rows revealed by expanding an agency are
            // visited later in the same loop, and open groups inside it are expanded too.
            for (int row = 0; row < jTree.getRowCount(); row++)
            {
                TreePath treePath = jTree.getPathForRow(row);
                Node node = (Node) treePath.getLastPathComponent();
                if (node.isExpanded())
                {
                    jTree.expandRow(row);
                }
            }
        }
    }


    //----------------------------------------------------------------
    public Map<String, AgencyNode> getCurrentAgencyToAdd()
    {
        Map<String, AgencyNode> agencyMap = new HashMap<String, AgencyNode>();

        // Both values come from deepCopy(false). A current console with a parent is required;
        // otherwise agencyNode is null when addChild is called.
        AgencyNode agencyNode = this.getCurrentAgency();
        ConsoleNode consoleNode = this.getCurrentConsole();
        try
        {
            agencyNode.addChild(consoleNode);
            // The map holds at most one entry, keyed by the agency alias.
            agencyMap.put(agencyNode.getAlias(), agencyNode);
        }
        catch (NodeExistsException e)
        {
            e.printStackTrace();
        }
        return agencyMap;
    }


    //----------------------------------------------------------------
    public Map getSelectedAgenciesToAdd()
    {
        Map agencyMap = new HashMap();

        // Requires setJTree to have been called; no selection yields an empty map.
        TreePath[] paths = jTree.getSelectionPaths();
        if (paths == null)
            return agencyMap;

        for (int i = 0; i < paths.length; i++)
        {
            Node node = (Node) paths[i].getLastPathComponent();

            // Selected agencies and groups go in as deepCopy(true), keyed by their own alias.
            if (node instanceof AgencyNode)
            {
                agencyMap.put(node.getAlias(), node.deepCopy(true));
            }
            else if (node instanceof IWSGroupNode)
            {
                AgencyNode agencyNode = (AgencyNode) (node.getParentNode());
                agencyMap.put(node.getAlias(), node.deepCopy(true));
            }
            else if (node instanceof ConsoleNode)
            {
                // A selected console is put under a deepCopy(false) of its agency, skipping any
                // group level. For example, selecting two consoles of agency A gives one entry A
                // holding both copies.
                ConsoleNode consoleNode = (ConsoleNode) node;
                Node parentNode = consoleNode.getParentNode();
                if (parentNode instanceof IWSGroupNode)
                {
                    parentNode = parentNode.getParentNode();
                }
                AgencyNode agencyNode = (AgencyNode) parentNode;
                // See if this agency has already been added:
                ConsoleNode copyConsoleNode = (ConsoleNode) consoleNode.deepCopy(false);
                // If an entry for the agency already exists, for instance because the agency
                // itself was selected earlier, the console is added to that entry, and a duplicate
                // is only logged.
                if (agencyMap.containsKey(agencyNode.getAlias()))
                {
                    try
                    {
                        ((AgencyNode) agencyMap.get(agencyNode.getAlias())).addChild(copyConsoleNode);
                    }
                    catch (NodeExistsException e)
                    {
                        log.info(copyConsoleNode.getAlias() + " already exists in " + agencyNode.getAlias() + "'s children.");
                    }
                }
                else
                {
                    AgencyNode copyAgencyNode = (AgencyNode) agencyNode.deepCopy(false);
                    try
                    {
                        copyAgencyNode.addChild(copyConsoleNode);
                    }
                    catch (NodeExistsException e)
                    {
                        e.printStackTrace();
                        log.error(copyConsoleNode.getAlias() + " already exists in " + copyAgencyNode.getAlias() + "'s children.");
                    }
                    // A plain put replaces any earlier entry of the same alias, so the order of
                    // selection paths decides what survives.
                    agencyMap.put(agencyNode.getAlias(), copyAgencyNode);
                }
            }
            else
            {
                log.error("getSelectedAgencies: unknown node type.");
            }
        }
        return agencyMap;
    }


    //----------------------------------------------------------------
    public ConsoleNode getConsole(IwsUri uri)
    {
        // Assumes every root child is an AgencyNode and every group child is a ConsoleNode. URIs
        // are compared by their toString form, and the first match wins.
        for (Iterator agencyIterator = rootNode.getChildren().iterator(); agencyIterator.hasNext(); )
        {
            AgencyNode agencyNode = (AgencyNode) agencyIterator.next();
            for (Iterator agencyChildIterator = agencyNode.getChildren().iterator();
                 agencyChildIterator.hasNext();
                )
            {
                Node node = (Node) agencyChildIterator.next();
                if (node instanceof ConsoleNode)
                {
                    if (((ConsoleNode) node).getUri().toString().equals(uri.toString()))
                    {
                        return (ConsoleNode) node;
                    }
                }
                else if (node instanceof IWSGroupNode)
                {
                    for (Iterator iwsGroupNodeIterator = node.getChildren().iterator();
                         iwsGroupNodeIterator.hasNext();
                        )
                    {
                        ConsoleNode console = (ConsoleNode) iwsGroupNodeIterator.next();
                        if (console.getUri().toString().equals(uri.toString()))
                        {
                            return console;
                        }
                    }
                }
            }
        }
        log.warn("Looking for " + uri + ", but didn't locate it in tree model");
        // Returns null after logging a warning when no console has that URI.
        return null;
    }


    //----------------------------------------------------------------
    public AgencyNode getConsoleAgencyParent(IwsUri uri)
    {
        // Looks only at consoles placed directly under an agency; for a console inside a group
        // this returns null.
        for (Iterator outside = rootNode.getChildren().iterator(); outside.hasNext(); )
        {
            AgencyNode agencyNode = (AgencyNode) outside.next();
            for (Iterator inside = agencyNode.getChildren().iterator(); inside.hasNext(); )
            {
                Object node = inside.next();
                if ((node instanceof ConsoleNode) && ((ConsoleNode) node).getUri().toString().equals(uri.toString()))
                {
                    return agencyNode;
                }
            }
        }
        return null;
    }


    //----------------------------------------------------------------
    public AgencyNode getAgency(String agencyAlias)
    {
        // Exact alias match over the root's children, each cast to AgencyNode; returns null when
        // none matches.
        for (Iterator i = rootNode.getChildren().iterator(); i.hasNext(); )
        {
            AgencyNode node = (AgencyNode) i.next();
            if (node.getAlias().equals(agencyAlias))
            {
                return node;
            }
        }
        return null;
    } // getAgency(String)


    // ==========  javax.swing.tree.TreeModel interface methods  ==========
    /**
     * @see javax.swing.tree.TreeModel#getRoot()
     */
    public Object getRoot()
    {
        return rootNode;
    }


    /**
     * @see javax.swing.tree.TreeModel#getChildCount(Object)
     */
    public int getChildCount(Object parent)
    {

        return ((Node) parent).getChildCount();
    }


    /**
     * @see javax.swing.tree.TreeModel#isLeaf(Object)
     */
    public boolean isLeaf(Object node)
    {
        // Any node without children is a leaf, so an agency or group emptied before it is pruned
        // is drawn as a leaf.
        return ((Node) node).getChildCount() == 0;
    }


    /**
     * @see javax.swing.tree.TreeModel#addTreeModelListener(TreeModelListener)
     */
    public void addTreeModelListener(TreeModelListener l)
    {
        synchronized (treeModelListeners)
        {
            treeModelListeners.add(l);
        }
    }


    /**
     * @see javax.swing.tree.TreeModel#removeTreeModelListener(TreeModelListener)
     */
    public void removeTreeModelListener(TreeModelListener l)
    {
        synchronized (treeModelListeners)
        {
            treeModelListeners.remove(l);
        }
    }


    /**
     * @see javax.swing.tree.TreeModel#getChild(Object, int)
     */
    public Object getChild(Object parent, int index)
    {
        return ((Node) parent).getChildAt(index);
    }


    /**
     * @see javax.swing.tree.TreeModel#getIndexOfChild(Object, Object)
     */
    public int getIndexOfChild(Object parent, Object child)
    {
        return ((Node) parent).getIndexOfChild((Node) child);
    }


    /**
     * @see javax.swing.tree.TreeModel#valueForPathChanged(TreePath, Object)
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // Edits made through the tree are only logged and never applied to the node.
        StringBuffer msg = new StringBuffer();
        msg.append("\nvalueForPathChanged:");
        msg.append("\n\tpath: ");
        msg.append(path);
        msg.append("\n\tnewValue: ");
        msg.append(newValue);
        msg.append("\n Do NOTHING now!");

        log.info(msg.toString());
    } // valueForPathChanged

    //----------------------------------------------------------------
    public void valueChanged(TreeSelectionEvent e)
    {
        // TreeSelectionEvent.getPath gives the first changed path, which may be one that was just
        // deselected.
        selectedNode = (Node) e.getPath().getLastPathComponent();
    }


    //----------------------------------------------------------------
    public Node getSelectedNode()
    {
        return selectedNode;
    }


    //----------------------------------------------------------------
    public JTree getJTree()
    {
        return jTree;
    }


    //----------------------------------------------------------------
    public void setJTree(JTree jTree)
    {

        this.jTree = jTree;
        // The singleton serves as model and selection listener, so selections feed valueChanged
        // and getSelectedNode.
        this.jTree.setModel(theModel);
        this.jTree.getSelectionModel().addTreeSelectionListener(theModel);
        this.jTree.setCellRenderer(new AgencyTreeCellRenderer());
        // Select first node
        if ((rootNode != null) && (rootNode.getChildCount() > 0))
        {
            // The path holds only the first agency, without the root before it.
            this.jTree.setSelectionPath(new TreePath(rootNode.getChildAt(0)));
        }
    }


    //----------------------------------------------------------------
    private class AgencyTreeCellRenderer extends DefaultTreeCellRenderer
    {
        AgencyTreeCellRenderer()
        {
            super();
        }


        //----------------------------------------------------------------
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The superclass call configures the default label, which is returned only for the
            // root and unknown types; for the other node types the node's own component is
            // returned in its place.
            Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Node node = (Node) value;
            if ((node instanceof ConsoleNode) || (node instanceof ChannelNode))
            {
                // Consoles and channels are both rendered through their EndPointNode component.
                component = ((EndPointNode) node).getRenderedComponent();
            }
            else if (node instanceof AgencyNode)
            {
                component = ((AgencyNode) node).getRenderedComponent();
            }
            else if (node instanceof IWSGroupNode)
            {
                component = ((IWSGroupNode) node).getRenderedComponent();
            }
            else if (node instanceof RootNode)
            {
                component = this;
            }
            else
            {
                log.warn("Unsupported IWS tree node!!!");
                // Unknown node types are pointed at this renderer and drawn in white bold Arial
                // 12.
                node.setRenderer(this);
                this.setForeground(Color.WHITE);
                this.setFont(new Font("Arial", Font.BOLD, 12));
                component = this;
            }
            return component;
        }
    }


    //----------------------------------------------------------------
    public ConsoleNode getCurrentConsole()
    {
        // Null until setCurrentConsole has been called.
        return currentConsole == null ? null : (ConsoleNode) currentConsole.deepCopy(false); // none before the Welcome
    }

    //----------------------------------------------------------------

    public void setCurrentConsole(ConsoleNode console)
    {
        log.info("Setting current console to " + console);
        currentConsole = console;
        // The console must not be null, since setPatchAccepted is called on it directly.
        currentConsole.setPatchAccepted(true);
        this.fireChangeEvent();
        // This runs on the caller's thread right away, before the posted change event is handled.
        this.expandTree();
    }

    //----------------------------------------------------------------

    public void setRootNode(Node rootNode)
    {
        this.rootNode = rootNode;
        // The event is queued first and the expansion second; invokeAndWait returns only after
        // both have run on the Swing thread. It must not be called on that thread, where
        // invokeAndWait throws an Error.
        this.fireChangeEvent();
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    expandTree();
                }
            });
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------

    public void clear()
    {
        if (rootNode != null)
        {
            // The root itself stays in place; only what rootNode.clear removes goes away.
            rootNode.clear();
            this.fireChangeEvent();
        }
    }


    //----------------------------------------------------------------
    public AgencyNode getCurrentAgency()
    {
        Node parentNode = currentConsole == null ? null : currentConsole.getParentNode();
        if (parentNode == null)
        {
            log.debug("CurrentConsole.getParentNode() is null");
            return null;
        }

        // The agency is the console's parent, or the grandparent when the console sits inside a
        // group; either one is returned through deepCopy(false).
        if (parentNode instanceof AgencyNode)
        {
            return (AgencyNode) parentNode.deepCopy(false);
        }
        else
        {
            // Parent is a group node; its parent is the agency
            return (AgencyNode) parentNode.getParentNode().deepCopy(false);
        }
    }


    //----------------------------------------------------------------
    public void toggleOpenCloseRow(TreePath clickedPath)
    {
        Node node = (Node) clickedPath.getLastPathComponent();
        // The JTree and the node's flag are flipped together, so later expandTree passes keep the
        // user's choice; nothing is written to the properties here.
        if (jTree.isExpanded(clickedPath) == false)
        {
            jTree.expandPath(clickedPath);
            node.setExpanded(true);
        }
        else
        {
            jTree.collapsePath(clickedPath);
            node.setExpanded(false);
        }
    }


    //----------------------------------------------------------------
    // get all agency
    //----------------------------------------------------------------
    public List getChildren()
    {
        return rootNode.getChildren();
    }


    //----------------------------------------------------------------
    public TreePath find(JTree tree, Object[] nodes)
    {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // The search starts at the model's root and compares each level to one array element with
        // equals.
        return find2(tree, new TreePath(root), nodes, 0, false);
    }


    //----------------------------------------------------------------
    public TreePath findByName(JTree tree, String[] names)
    {
        RootNode root = (RootNode) tree.getModel().getRoot();
        // Same walk as find, but each node's toString is compared to the names.
        return find2(tree, new TreePath(root), names, 0, true);
    }


    //----------------------------------------------------------------
    private TreePath find2(JTree tree,
                           TreePath parent,
                           Object[] nodes,
                           int depth,
                           boolean byName)
    {
        Node node = (Node) parent.getLastPathComponent();
        Object o = node;

        if (byName)
        {
            o = o.toString();
        }

        // Element depth must match the node at that depth. For example, a three-element array
        // matches the root, then one of its children, then a grandchild, and the three-node path
        // is returned. A root mismatch returns null at once, and the array must not be empty.
        if (o.equals(nodes[depth]))
        {
            if (depth == nodes.length - 1)
            {
                return parent;
            }
            if (node.getChildCount() >= 0)
            {
                List children = node.getChildren();
                Iterator it = children.iterator();
                while (it.hasNext())
                {
                    Node n = (Node) it.next();
                    TreePath path = parent.pathByAddingChild(n);
                    // Depth-first over children in list order; the first complete match is
                    // returned.
                    TreePath result = find2(tree, path, nodes, depth + 1, byName);
                    if (result != null)
                    {
                        return result;
                    }
                }
            }
        }
        return null;
    }

} // end of IwsAgencyTreeModel class definition
