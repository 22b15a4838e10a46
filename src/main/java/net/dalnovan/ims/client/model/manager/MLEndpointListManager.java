package net.dalnovan.ims.client.model.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.exception.InvalidOperationException;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ObserverMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p/>
 * <p/>
 * The endpoint list manager is responsible for managing all the endpoint lists. <br>
 * There are three types it can handle: <br>
 * 1. System List: The mirror list from the server, include IWS lists, Resource List<br>
 * 2. On Demand List: The on demand list in the client <br>
 * 3. Talk Group Group: The talk group list based on the current talk group reply from server <br>
 * <p/>
 * Basicly, it is a map of {@link net.dalnovan.ims.client.model.manager.MLNodeList}. But also has a flag set whether this list is {@link EndpointListTypeEnum}. <br>
 */
public class MLEndpointListManager extends Observable {

    private static Log log = LogFactory.getLog(MLEndpointListManager.class);
    private final Lock lock = new ReentrantLock();
    /**
     * Milliseconds that reloadList waits for the lock on each of its two passes. If the wait runs
     * out, that pass adds nothing.
     */
    private final int LOCK_WAIT_TIME = 300;

    /**
     * Keyed by the name given to createEndpointList. With the three-argument form, this key is the
     * storage name, and the list's display name may differ.
     */
    private Map<String, MLNodeList> endpointLists = new HashMap<String, MLNodeList>();

    /**
     * Create the basic lists required by the system: IWS, Resource and the default talk group list
     */
    public MLEndpointListManager() {
        //IWS List
        createEndpointList(EndpointListTypeEnum.IWS.toString());
        //Resource List
        createEndpointList(EndpointListTypeEnum.RESOURCE.toString());
        //create default talk group List
        createEndpointList(EndpointListTypeEnum.TALKGROUP.toString());
    }

    /**
     * Test if the list name already exists.
     *
     * @param name
     * @return
     */
    public boolean isListExist(String name) {
        return endpointLists.containsKey(name);
    }
    /**
     * create a endpoint list
     *
     * @param name, the name of list
     * @param type, the type of list. This will decide the list can add endpoint conditionly
     */
    public void createEndpointList(String name, EndpointListTypeEnum type) {
        //Don't create a list that has already exist
        if (getList(name) != null) {
            // The existing list keeps its nodes, observers and type. A second call with a
            // different type changes nothing.
            return;
        }

        MLNodeList list = new DefaultMLNodeList();
        list.setListName(name);
        list.setType(type);

        endpointLists.put(name, list);
    }

    /**
     * The map key and the storage name are both name, while the display name is listName.
     * Duplicates are detected by key only.
     */
    public void createEndpointList(String name, String listName, EndpointListTypeEnum type) {
        //Don't create a list that has already exist
        if (getList(name) != null) {
            return;
        }

        MLNodeList list = new DefaultMLNodeList();
        list.setListName(listName);
        list.setType(type);
        list.setStorageName(name);

        endpointLists.put(name, list);
    }


    /**
     * create a endpoint list. If the list name is RESOURCE or IWS or TALKGROUP, then use the corresponding type, otherwise,
     * uses CUSTOM.
     *
     * @param name, the name of list
     */
    public void createEndpointList(String name) {

        if (EndpointListTypeEnum.IWS.toString().equals(name)) {
            createEndpointList(name, EndpointListTypeEnum.IWS);
        } else if (EndpointListTypeEnum.RESOURCE.toString().equals(name)) {
            createEndpointList(name, EndpointListTypeEnum.RESOURCE);
        } else if (EndpointListTypeEnum.TALKGROUP.toString().equals(name)) {
            createEndpointList(name, EndpointListTypeEnum.TALKGROUP);
        } else {
            createEndpointList(name, EndpointListTypeEnum.CUSTOM);
        }
    }

    /**
     * Rename the specific list
     *
     * @param origName
     * @param targetName
     */
    public void renameList(String origName, String targetName) {

        if (origName == null || targetName == null) {
            log.error("Origin or target of the name list is null");
            return;
        }
        if (isListExist(origName)) {
            MLNodeList list = getList(origName);
            //Copy the expand and collapse status of the list
            boolean isExpand = list.isExpanded(origName);
            list.removeExpandStatOf(origName);
            list.setExpanded(targetName, isExpand);
            //old List name
            endpointLists.remove(origName);
            //use new name for list
            endpointLists.put(targetName, list);
            // Only the display name changes here. The storage name keeps its old value.
            list.setListName(targetName);
            if (log.isDebugEnabled()) {
                log.debug("Rename list " + origName + " to " + targetName);
            }
            // Observable skips notifyObservers unless setChanged was called first.
            setChanged();
            notifyObservers();
        } else {
            log.error("The list name :" + origName + " doesn't exist");
        }
    }

    /**
     * Remove the endpoint list.
     * The IWS and Resource lists cannot be removed
     *
     * @param name, the name of list
     * @throws net.dalnovan.ims.client.common.exception.InvalidOperationException
     */
    public void removeEndpointList(String name) throws InvalidOperationException {

        // NOTE: We can NOT remove Both IWS AND RESOURCE list, even for the updates from server.
        // We just remove all the children nodes.
        if (EndpointListTypeEnum.IWS.toString().equals(name)
                || EndpointListTypeEnum.RESOURCE.toString().equals(name)) {
            // IWS and RESOURCE are the base lists that addNode and reloadList draw nodes from, so
            // they are never removed. TALKGROUP lists can be removed.
            throw new InvalidOperationException("Model", "IWS or Resource list should not be removed");
        }
        reallyRemoveEndpointList(name);
    }

    /**
     * remove a endpoint list from list manager regardless of list type
     *
     * @param name
     */
    private void reallyRemoveEndpointList(String name) {
        if (getList(name) != null) {
            MLNodeList list = getList(name);
            // The list is disposed before it leaves the map, so disposal still happens while the
            // name resolves.
            list.dispose();
            endpointLists.remove(name);
            setChanged();
            notifyObservers();
        }
    }

    public void blowAwayTalkGroupLists(String TalkGroupListName) {
        if (getList(TalkGroupListName) != null) {
            MLNodeList list = getList(TalkGroupListName);
            // Lists of other types are left alone without an error, unlike removeEndpointList,
            // which throws for the base lists.
            if(list.getType().equals(EndpointListTypeEnum.TALKGROUP) || list.getType().equals(EndpointListTypeEnum.UNKNOWN)) {
                list.dispose();
                endpointLists.remove(TalkGroupListName);
                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Get the names of all lists except the IWS and Resource lists. See {@link EndpointListTypeEnum}
     *
     * @return
     */
    public List<String> getAllCustomListNames() {
        // The result excludes only IWS and RESOURCE, so talk group and filtered lists are
        // included. Order follows HashMap iteration and is unspecified.
        List<String> list = new ArrayList<String>();
        Set<String> listNameSet = endpointLists.keySet();
        for (String name : listNameSet) {
            if (!EndpointListTypeEnum.IWS.toString().equals(name)
                    && !EndpointListTypeEnum.RESOURCE.toString().equals(name)) {
                list.add(name);
            }
        }
        return list;
    }


    /**
     * Return all the csutom list (OnDemandList)
     *
     * @return
     */
    public List<String> getAllOnDemandList() {

        List<String> list = new ArrayList<String>();
        Set<String> listNameSet = endpointLists.keySet();
        for (String name : listNameSet) {
            // Membership here comes from the list's own type flags, not from its name as in
            // getAllCustomListNames.
            if (endpointLists.get(name).isCustomList()) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Return all the talk group list (Talkgrouplist)
     *
     * @return
     */
    public List<String> getAllTalkGroupList() {

        List<String> list = new ArrayList<String>();
        Set<String> listNameSet = endpointLists.keySet();
        for (String name : listNameSet) {
            if (endpointLists.get(name).isTalkGroupList()) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Get the list of all FILTERED LISTS. See {@link EndpointListTypeEnum}
     *
     * @return
     */
    public List<String> getAllFilteredListNames() {
        List<String> list = new ArrayList<String>();
        Set<String> listNameSet = endpointLists.keySet();
        for (String name : listNameSet) {
            if (endpointLists.get(name).isFilteredList()) {
                list.add(name);
            }
        }
        return list;
    }
    /**
     * See if there is any list same as the custom list
     *
     * @param listName
     * @return
     */
    public boolean isCustomList(String listName) {
        // "Custom" here means any list name other than IWS or RESOURCE.
        List<String> allListNames = getAllCustomListNames();
        return allListNames.contains(listName);
    }

    /**
     * Get the list from the manager
     *
     * @param name
     * @return
     */
    public MLNodeList getList(String name) {
        return endpointLists.get(name);

    }

    /**
     * Add a node to the list . System decides if to add to a filtered List or not, based on a rules engine.
     * If it is a filter List, only get new node (not update nodes) and decides if need
     * to update based on filter rules.
     *
     * @param node
     * @param type
     */
    private void addNode(MLNode node, EndpointListTypeEnum type) {
        // The type name is used as the list key, so this only reaches the lists the constructor
        // creates.
        addNode(node, type.toString());
    }

    /**
     * Add the iws node
     *
     * @param node
     */
    public void addIws(MLNode node) {
        addNode(node, EndpointListTypeEnum.IWS);
    }

    /**
     * This add the node to all the custom list with rule.
     *
     * @param node
     */
    public void addToAllCustomListWithRule(MLNode node) {

        // This includes talk group lists. The cast holds because every list created by this class
        // is a DefaultMLNodeList.
        Collection<String> customLists = getAllCustomListNames();
        for (String listName : customLists) {
            DefaultMLNodeList nodeList = (DefaultMLNodeList) getList(listName);
            nodeList.addNodeWithFilterRules(node);
        }
    }

    /**
     * Add the resource node
     *
     * @param node
     */
    public void addResrouce(MLNode node) {
        addNode(node, EndpointListTypeEnum.RESOURCE);
    }

    /**
     * Add the talk group member node
     *
     * @param node
     */
    public void addTgMember(MLNode node) {
        addNode(node, EndpointListTypeEnum.TALKGROUP);
    }

    /**
     * Add node to a list by the name of list.If the list name same as the type name
     *
     * @param node
     * @param listName
     */
    public void addNode(MLNode node, String listName) {
        // If no list has that name, nothing is added to it, but a base-list name still triggers
        // the fan-out below.
        if (getList(listName) != null) {
            getList(listName).addNodeWithFilterRules(node);
        }
        //need to alert all the filtered list.
        if (EndpointListTypeEnum.IWS.toString().equals(listName)
                || EndpointListTypeEnum.RESOURCE.toString().equals(listName)) {
            //for that the node with all states will be added to IWS or Resources and then decide
            //if to add to a filter list
            addToAllCustomListWithRule(node);
        }
    }

    /*
    * Reload a list will cause all the data to be refetched.
    * */
    public void reloadList(String listName) {

        MLNodeList list = getList(listName);
        if (list != null) {

            // The list is emptied before refilling. If a lock attempt times out, that source's
            // nodes stay absent until the next reload.
            list.removeAllChildren();

            //All Endpoint List is added to IWS
            Collection<MLNode> endpoints = getAllEndpoints(EndpointListTypeEnum.IWS);
            // Records whether this thread holds the lock, so unlock is called only when a tryLock
            // succeeded.
            Boolean lockStatus = false;
            try {
                lockStatus = lock.tryLock(LOCK_WAIT_TIME, TimeUnit.MILLISECONDS);
                if (lockStatus) {
                    for (MLNode entry : endpoints) {
                        // From IWS only EndpointMLNode entries are copied. Every RESOURCE entry is
                        // copied.
                        if (entry instanceof EndpointMLNode) {
                            list.addNodeWithFilterRules(entry);
                        }
                    }
                }
            } catch (Exception er) {
                log.error("Error trying to obtain a lock on  ", er);
            } finally {
                if (lockStatus) lock.unlock();
                // Reset so the second finally does not unlock when the second tryLock fails.
                lockStatus = false;
            }

            endpoints = getAllEndpoints(EndpointListTypeEnum.RESOURCE);
            try {
                lockStatus = lock.tryLock(LOCK_WAIT_TIME, TimeUnit.MILLISECONDS);
                if (lockStatus) {
                    for (MLNode entry : endpoints) {
                        list.addNodeWithFilterRules(entry);
                    }
                }
            } catch (InterruptedException er) {
                log.error("Error trying to obtain a lock on  ", er);
            } finally {
                if (lockStatus) lock.unlock();
            }
        }
    }

    /**
     * Add Observers
     *
     * @param listName
     * @param obj
     */
    public void addObserver(String listName, Observer obj) {

        if (getList(listName) != null) {
            getList(listName).addObserver(obj);
            // Tree models are also registered as view models, which sends an ADD message to the
            // manager-level observers.
            if (obj instanceof AbstractTreeModelBase) {
                addViewModel(listName, (AbstractTreeModelBase) obj);
            }
        }
    }

    public void addListObserver(Observer obj) {
        if (obj != null) {
            // Manager-level observers hear about renames, removals and new view models. Per-list
            // observers go through addObserver(listName, obj).
            addObserver(obj);
        }
    }

    public void addViewModel(String listName, ViewModel viewModel) {

        // There is no existence check here, so an unknown listName throws NullPointerException.
        getList(listName).addViewModel(viewModel);

        ObserverMessage oMsg = new ObserverMessage(ObserverMessage.Mode.ADD);
        // The view model travels as the message argument so observers can pick it up.
        oMsg.addArgument(viewModel);
        setChanged();
        notifyObservers(oMsg);
    }

    /**
     * Remove a listener on a list
     *
     * @param listName
     * @param obj
     */
    public void removeObserver(String listName, Observer obj) {

        if (getList(listName) != null) {
            getList(listName).deleteObserver(obj);
        }
    }

    public void removeListObserver(Observer obj) {
        deleteObserver(obj);
    }

    /**
     * Remove all observers for the list
     *
     * @param listName
     */
    public void removeAllObservers(String listName) {

        if (getList(listName) != null) {
            getList(listName).deleteObservers();
        }
    }

    /**
     * When recieve a down message for an object, call its decayNode
     *
     * @param id
     */
    public void decayNode(String id, String listName) {

        // An unknown listName throws NullPointerException here as well.
        MLNode node = getList(listName).getNodeById(id);
        if (node != null) {
            // The node is looked up in one list but decayed in every list.
            decayNode(node);
        }
    }

    public void decayNode(MLNode node) {
        Collection<MLNodeList> nodeList = endpointLists.values();
        for (MLNodeList list : nodeList) {
            list.decayNode(node);
        }
    }

    /**
     * When node changes state or update delegates to list to update the GUI.
     * In fact the Observer itself can do all the staff since it knows the update but just make it clean since we already have the sub observers
     *
     * @param node is node
     */
    public void fireNodeUpdate(final MLNode node) {
        // Deferred to the Swing event thread. The map's values are read when run executes, not
        // when this method is called.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // notify all the lists for update, even if it is a delete request
                Collection<MLNodeList> nodeList = endpointLists.values();
                for (MLNodeList list : nodeList) {
                    list.fireNodeUpdate(node);
                }

                // Pending updates are cleared only after every list has handled them, so each list
                // sees the same changes.
                if (node instanceof EndpointMLNode) {
                    ((EndpointMLNode) node).clearUpdates();
                }

            }
        });

    }


    /* Remove a node from given list by id
    * */
    public void removeFromList(String id, String listName) {
        // An id not found in the list gives null, which removeFromList ignores.
        MLNode node = getNodeById(id, listName);
        removeFromList(node, listName);
    }

    /**
     * This really remove a node when no more refernce to it.
     * The node can be entrire system
     *
     * @param node
     */
    public void removeAllNodeData(MLNode node) {
        Collection<MLNodeList> nodeList = endpointLists.values();
        for (MLNodeList list : nodeList) {
            // Talk group lists can be keyed by storage name, so removal is tried under both the
            // storage name and the display name.
            if (list.getType().equals(EndpointListTypeEnum.TALKGROUP)) {
                reallyRemoveFromList(node, list.getStorageName());
            }
            reallyRemoveFromList(node, list.getListName());
        }
        // The node is disposed only after it has left every list.
        node.dispose();
    }

    protected void reallyRemoveFromList(String id, String listName) {
        // A null id or an unknown list is ignored.
        if (getList(listName) != null && id != null) {
            getList(listName).remove(id);
        }
    }

    /**
     * 1. remove a node from all the list since it is defaultly added to the IWS, resource and All list and All New List if has any
     * <p/>
     * 2. When EndpointManager call removeFromList(MLNode node), it does not know if the node object is still needed by other list,
     * just the id. In that case we will see the state of the node. IF the state of node is UP or OFFLINE we should not destroy it, just decay since EndpointManager
     * will use the decayed node as the base of update. However, when a node state is HIDDEN, that means the node is new and not accepted by the
     * server, we can just destroy it. Or simply disptach the message.
     *
     * @param node
     */
    public void removeFromList(MLNode node, String listName) {

        // A null argument makes this a no-op.
        if (node == null || listName == null) {
            return;
        }
        if (!EndpointListTypeEnum.IWS.toString().equals(listName)
                && !EndpointListTypeEnum.RESOURCE.toString().equals(listName)) {
            //If remove from a newly created list, the node should be detroyed for we have already have this node in the list
            reallyRemoveFromList(node, listName);
            return;
        }

        //TODO this should be delegated?
        if (MLNode.NodeState.HIDDEN == node.getState()) {
            // A HIDDEN node leaves only the named base list. Any other state is decayed in every
            // list and kept, so it can be the base for later updates.
            reallyRemoveFromList(node, listName);
        } else {
            decayNode(node);
        }
    }

    /**
     * Remove the node from given list
     *
     * @param node     the node need to be removed from a list
     * @param listName
     */
    protected void reallyRemoveFromList(MLNode node, String listName) {
        if (getList(listName) != null) {
            getList(listName).remove(node);
        }

    }

    /**
     * TODO possible add feature for user to remove
     *
     * @param node
     */
    protected void removeIws(MLNode node) {
        removeFromList(node, EndpointListTypeEnum.IWS.toString());
    }

    protected void removeResrouce(MLNode node) {
        removeFromList(node, EndpointListTypeEnum.RESOURCE.toString());
    }

    public MLNode getNodeById(String id, EndpointListTypeEnum type) {
        return getNodeById(id, type.toString());
    }

    /**
     * Get the Node of the manager by the id.
     * If cannot find in any nly, Just return null
     *
     * @param id
     * @return
     */
    public MLNode getNodeById(String id, String listName) {
        // Returns null for an unknown list rather than throwing.
        if (getList(listName) == null) return null;
        return getList(listName).getNodeById(id);
    }

    public MLNode getNodeByIdFromBaseList(String id) {
        MLNode node = null;
        //Find from IWS
        node = getNodeById(id, EndpointListTypeEnum.IWS);
        if (node == null) {
            node = getNodeById(id, EndpointListTypeEnum.RESOURCE);
        }
        return node;
    }

    public MLNode getFirstNodeByName(String name, EndpointListTypeEnum type) {
        return getFirstNodeByName(name, type.toString());
    }

    /*****************************************
     * you could have multiple NODES with the same name
     ******************************************/
    private MLNode getFirstNodeByName(String name, String listName) {

        if (getList(listName) == null) return null;

        // Names need not be unique. This returns the first match in the list's iteration order.
        Collection<MLNode> list = getList(listName).values();
        Iterator iterator = list.iterator();
        MLNode retNode = null;
        while (iterator.hasNext()) {
            MLNode temp = (MLNode) iterator.next();
            if (temp.getName().equals(name)) {
                retNode = temp;
                break;
            }
        }
        return retNode;
    }

    /**
     * Get all the endpoint of the corresponding link List
     *
     * @return
     */
    public Collection<MLNode> getAllEndpoints(EndpointListTypeEnum type) {
        return getAllEndpoints(type.toString());
    }

    public Collection<MLNodeList> getAllLists() {
        return endpointLists.values();
    }

    /**
     * Get all the endpoint node of the corresponding link List
     *
     * @return
     */
    public Collection<MLNode> getAllEndpoints(String listName) {

        // Returns null, not an empty collection, when the list is missing.
        if (getList(listName) == null) return null;

        return getList(listName).values();
    }

    public void removeAllNodesInAllLists() {
        Collection<MLNodeList> c = getAllLists();
        if (c == null) return;
        for (MLNodeList list : c) {
            list.removeAllChildren();
        }
    }

    public void hideAllOfflineNode() {
        Collection<MLNodeList> c = getAllLists();
        for (MLNodeList list : c) {
            // Only nodes in the OFFLINE state are affected. Other states keep their visibility.
            list.hideNodeWithState(MLNode.NodeState.OFFLINE);
        }
    }

    public void showAllOfflineNode() {
        Collection<MLNodeList> c = getAllLists();
        for (MLNodeList list : c) {
            list.showNodeWithState(MLNode.NodeState.OFFLINE);
        }
    }
}
