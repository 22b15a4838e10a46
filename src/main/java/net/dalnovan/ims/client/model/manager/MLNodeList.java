/*
 * Keeps one named list of nodes and turns node arrivals, updates and removals into ObserverMessage
 * notifications tagged with the list name, so observers can add, remove, repaint or move entries.
 * Nodes enter through put, which fires an add event. Later changes arrive through fireNodeUpdate,
 * which reads the node's change flags and picks the messages to send. Both paths call
 * changeStateOfParentIfNeeded, which walks up the parent chain and copies child states onto
 * parents. A per-id table of tree expand states is kept beside the nodes. Its entries are dropped
 * on removal and aged out by MLNodeSweeper through getExpandState. Subclasses supply default
 * filters, filter-driven insertion and regrouping after group changes.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ObserverMessage;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.system.AppContext;
import net.dalnovan.ims.system.IWSPropertiesAutoSaver;
import net.rendara.ims.client.iws.common.IWSProperties;

public abstract class MLNodeList extends AbstractMLNodeManager {

	private List<ViewModel> viewModels = new ArrayList<ViewModel>();
	private String listName;
	/**
	 * Holds only ids that are currently expanded, because setExpanded deletes the entry on
	 * collapse. Each value's last-read time lets the sweeper expire stale entries, and Hashtable
	 * makes each single get, put and remove call synchronized.
	 */
	private Hashtable<String, TreeNodeExpandState> expandState= new Hashtable<String, TreeNodeExpandState>();
	protected FilterSet      filters;
	private EndpointListTypeEnum type;
	private String storageName;
	
	@Override
	public synchronized void put(final String key, final MLNode node) {
		
		// An existing key keeps its first node, but the notifications below still run for the
		// passed node whether or not it was stored.
		if(getMap().get(key)==null)		// filter out duplication
			super.put(key,node);
		// Active or busy nodes are announced. An offline node is announced only when the
		// showOfflineEps application property reads true (default "false"), so by default offline
		// nodes are stored but not shown.
		if(node.isActive()||MLNode.NodeState.BUSY==node.getState()) {
			fireNewNodeAdded(node);
		}
		IWSProperties iwsProperties = IWSProperties.getInstance();
		String value = iwsProperties.getAppPPropertyWithDefault("showOfflineEps", "false");
		if( Boolean.parseBoolean(value) ) {
			if(MLNode.NodeState.OFFLINE==node.getState()) {
				fireNewNodeAdded(node);
			}
		}
	}
	
	public boolean hasNodeExists(String id) {
		return (getMap().get(id)!=null);
	}
	
	public void addViewModel(ViewModel v) {
		viewModels.add(v);
	}
	
	public List getViewModels() {
		return viewModels;
	}
	
	/**
	 * Runs under the list lock: it removes the node and its expand state, then sends a REMOVE
	 * message carrying whatever super.remove returned.
	 */
	public synchronized MLNode remove(String id) {
		MLNode node = null;
		node = super.remove(id);
		removeExpandStatOf(id);
		ObserverMessage oMsg = new ObserverMessage(ObserverMessage.Mode.REMOVE);
		oMsg.addArgument(node);
		oMsg.setCategory(getListName());		
		setChanged();
		notifyObservers(oMsg);
		return node;
	}
	
	protected abstract void initDefaultFilters();

	public void removeAllChildren() {
		// Keys are copied to an array first because remove changes the map while the loop runs.
		// Each key's removal sends its own REMOVE message.
		Object[] keySet = getMap().keySet().toArray();
		if(keySet==null) return;
		for (Object key : keySet) {
			remove(key.toString());
		}
	}

	@Override
	public void removeAll() {
		// Removals and clearing of expand state run under the list lock. The single REMOVE_ALL
		// message is sent after the lock is released.
		synchronized (this) {
			removeAllChildren();	
			expandState.clear();
		}
		ObserverMessage oMsg = new ObserverMessage(ObserverMessage.Mode.REMOVE_ALL);
		oMsg.setCategory(getListName());		
		setChanged();
		notifyObservers(oMsg);
	}
	
	/**
	 * After dispose the filters field is null, so getFilters returns null until setFilters is
	 * called again.
	 */
	public void dispose() {
		removeAll();
        if(filters!=null) {
            filters.removeAll();
            filters = null;
        }
	}
	
	public void setListName(String listName) {
		this.listName = listName;
	}
	
	public String getListName() {
		return this.listName;
	}
	
	public void setStorageName(String s) {
		this.storageName = s;
	}
	
	/**
	 * Never returns null: an unset storage name comes back as an empty string.
	 */
	public String getStorageName() {
		if(storageName==null) return "";
		else return storageName;
	}
	
	
	/**
	 * Marks the node down and tells observers to remove it, but leaves it stored in the map, so it
	 * can still be looked up by id.
	 */
	public void decayNode(MLNode node) {
		node.setDownState();
		ObserverMessage oMsg = new ObserverMessage(ObserverMessage.Mode.REMOVE);
		oMsg.addArgument(node);
		oMsg.setCategory(getListName());		
		setChanged();
		notifyObservers(oMsg);
	}
	
	/**
	 * Walks up the parent chain by recursion. An ACTIVE node makes its parent alive and continues
	 * from the parent. Any other state is copied onto the parent only if the parent has exactly
	 * one child or every child already has that state, and then the walk continues. Example: a
	 * parent has children OFFLINE, OFFLINE and ACTIVE, and one child reports OFFLINE; the check
	 * fails on the ACTIVE child, so the parent is left unchanged. The walk ends at a node with no
	 * parent, or whose parent id is not in this list.
	 */
	private void changeStateOfParentIfNeeded(MLNode node) {
		AbstractMLNode temp = null;
		if(node.getParent()!=null)
			temp = (AbstractMLNode) this.getNodeById(node.getParent().getId());
		MLNode.NodeState upState = node.getState();
		
		if (MLNode.NodeState.ACTIVE.equals(upState)) {
			if(temp!=null) {
				temp.setAlive();
				changeStateOfParentIfNeeded(temp);				
			}
		}
		else {
			if(temp!=null) {
				if(temp.getChildrenCount()==1) {
					temp.setState( node.getState() );
					// propagate upwards if needed
					changeStateOfParentIfNeeded(temp);									
				} else if(temp.getChildrenCount()>1&&compareAllChildrenState(node.getState(), temp.getChildren())) {
					temp.setState( node.getState() );
					// propagate upwards if needed
					changeStateOfParentIfNeeded(temp);									
					
				}
			}
		}
	}
	
	/**
	 * Returns true when every child has upState, and also true for an empty list. It stops at the
	 * first mismatch.
	 */
	private boolean compareAllChildrenState(MLNode.NodeState upState, List children) {
		boolean ret = true;
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			MLNode child = (MLNode) iterator.next();
			if(!upState.equals(child.getState())){
				ret = false;
				break;
			}
		}
		return ret;
	}

	@Override
	public void fireNewNodeAdded(final MLNode node) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				changeStateOfParentIfNeeded(node);
				ObserverMessage oMsg = new ObserverMessage(ObserverMessage.Mode.ADD);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);
				// Resets the endpoint's pending update flags once the ADD has been sent.
				if (node instanceof EndpointMLNode) {
					((EndpointMLNode) node).clearUpdates();
				}
			}
		});
		
		// Only the node equal to the local IWS held by AppContext also gets a CENTER_MAP message.
		if (AppContext.instance().getLocalIws().equals(node)) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					ObserverMessage oMsg = new ObserverMessage(ObserverMessage.Mode.CENTER_MAP);
					oMsg.addArgument(node);
					oMsg.setCategory(getListName());
					setChanged();
					notifyObservers(oMsg);
				}
			});
		}
	
	}
	
	@Override
	public void fireNodeUpdate(MLNode node) {
		ObserverMessage oMsg = null;
		EndpointMLNode mlNode = (EndpointMLNode) node;
		
		if(getMap().get(node.getId())!=null) {
			if (mlNode.hasStateChanged()) {
				// A down or hidden state ends processing here, so the icon, group, community and
				// location flags are not acted on in this update.
				if (MLNode.NodeState.DOWN == mlNode.getState()||MLNode.NodeState.HIDDEN==mlNode.getState()) {
					oMsg = new ObserverMessage(ObserverMessage.Mode.REMOVE);
					changeStateOfParentIfNeeded(node);
					oMsg.addArgument(node);
					oMsg.setCategory(getListName());
					setChanged();
					notifyObservers(oMsg);
					return;
				}
				if(mlNode.isActive()||MLNode.NodeState.OFFLINE==mlNode.getState()) {
					changeStateOfParentIfNeeded(node);
				}
				IWSProperties iwsProperties = IWSProperties.getInstance();
				String value = iwsProperties.getAppPPropertyWithDefault("showOfflineEps", "false");
				// With offline nodes hidden (the default), an offline node is removed from view
				// and processing stops. A node going from OFFLINE back to active is re-added
				// before the REPAINT below, because it had been removed from view.
				if( !Boolean.parseBoolean(value) ) {
					
					if(MLNode.NodeState.OFFLINE==mlNode.getState()) {
						oMsg = new ObserverMessage(ObserverMessage.Mode.REMOVE);
						changeStateOfParentIfNeeded(node);
						oMsg.addArgument(node);
						oMsg.setCategory(getListName());
						setChanged();
						notifyObservers(oMsg);
						return;
					}
					
					if (mlNode.isActive()&&MLNode.NodeState.OFFLINE==mlNode.getLastState()) {
						oMsg = new ObserverMessage(ObserverMessage.Mode.ADD);
						oMsg.addArgument(node);
						oMsg.setCategory(getListName());
						setChanged();
						notifyObservers(oMsg);
					}	
				}
				// Any other state change is sent as a REPAINT.
				oMsg = new ObserverMessage(ObserverMessage.Mode.REPAINT);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);
			}

			if (mlNode.hasIconChanged()||mlNode.hasLocationStateChange()) {
				oMsg = new ObserverMessage(ObserverMessage.Mode.REPAINT);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);
			}

			// Agency, group or secure-state changes are sent as REMOVE, then ADD, around the
			// subclass regrouping, so views drop the entry from its old place and insert it in the
			// new one.
			if (mlNode.hasAgencyChanged()||mlNode.hasGroupChanged()||mlNode.hasSecureStateChanged()) {
				oMsg = new ObserverMessage(ObserverMessage.Mode.REMOVE);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);

				updateEndpointGroupInList(node);
				changeStateOfParentIfNeeded(node);

				oMsg = new ObserverMessage(ObserverMessage.Mode.ADD);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);
			}

			// Community changes regroup the node and send REPOISTION instead of a remove and add
			// pair.
			if (mlNode.hasCommunityChanged())
			{
				updateEndpointGroupInList(node);								
				changeStateOfParentIfNeeded(node);
				oMsg = new ObserverMessage(ObserverMessage.Mode.REPOISTION);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);				
			}

			if (mlNode.hasLocationChanged())
			{
				oMsg = new ObserverMessage(ObserverMessage.Mode.RELOCATION);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);				
			}
		}
	}

	protected abstract void updateEndpointGroupInList(MLNode node);
	
	/**
	 * True only when the list name equals the string form of EndpointListTypeEnum.IWS or RESOURCE.
	 * It checks the name, not the type field.
	 */
	public boolean isBaseList() {
		boolean ret = false;
		if( listName!=null && (EndpointListTypeEnum.IWS.toString().equals(listName) || EndpointListTypeEnum.RESOURCE.toString().equals(listName) )) {
			ret = true;
		}
		return ret;
	}
	

	
	/**
	 * Overwrites any existing entry for the id.
	 */
	public void setInitalExpandedState(String id, boolean isExpand,long lastReadTime) {
		TreeNodeExpandState state = new TreeNodeExpandState(isExpand,lastReadTime);
		expandState.put(id, state);
	}
	
	/**
	 * Four cases. If the id is absent and being expanded, a new entry stamped now is created; if
	 * absent and being collapsed, nothing happens. If present and being expanded, its stamp is
	 * refreshed; if present and being collapsed, the entry is deleted. The auto-saver is marked
	 * changed in every case.
	 */
	public void setExpanded(String id,boolean isExpand) {
		if(expandState.get(id)==null) { 
			if (isExpand) setInitalExpandedState(id, isExpand,System.currentTimeMillis());
		}
		else if(isExpand) {
			TreeNodeExpandState state = expandState.get(id);
			state.setIsExpand(isExpand);
			state.setLastReadTime(System.currentTimeMillis());
		}
		else expandState.remove(id);
		//assure changed set
		IWSPropertiesAutoSaver.getInstance().setChanged();
	}

	/**
	 * Returns the live table, not a copy, and MLNodeSweeper removes expired entries from it
	 * directly.
	 */
	public Hashtable<String, TreeNodeExpandState> getExpandState() {
		return expandState;
	}

	/**
	 * An id with no entry reads as collapsed.
	 */
	public boolean isExpanded(String id) {
		return expandState.get(id)!=null?expandState.get(id).getIsExpand():false;
	}

	protected void removeExpandStatOf(String id) {
		expandState.remove(id);
	}

	public FilterSet getFilters() {
		return this.filters;
	}
	
	public void setFilters(FilterSet filters) {
		this.filters = filters;
	}

	public abstract void addNodeWithFilterRules(MLNode node);
	
	
	public EndpointListTypeEnum getType() {
		return type;
	}

	public void setType(EndpointListTypeEnum type) {
		this.type = type;
	}

	public boolean isCustomList() {
		return EndpointListTypeEnum.CUSTOM==type?true:false;
	}

	public boolean isTalkGroupList() {
		return EndpointListTypeEnum.TALKGROUP==type?true:false;
	}
	
	public boolean isFilteredList(){
		return EndpointListTypeEnum.FILTERED==type?true:false;
	}
	
	/**
	 * Sends REMOVE for each stored node that is in the given state, without changing any node's
	 * state. A null state does nothing, and showNodeWithState does the same with ADD.
	 */
	protected synchronized void hideNodeWithState(MLNode.NodeState state) {
		if( state == null  ) {
			return;
		}
		for (MLNode node: getMap().values()) {
			notifyObserverWithState(node, state, ObserverMessage.Mode.REMOVE);
	    }		
	}
	
	protected synchronized void showNodeWithState(MLNode.NodeState state) {
		if( state == null  ) {
			return;
		}
		for (MLNode node: getMap().values()) {
			notifyObserverWithState(node, state, ObserverMessage.Mode.ADD );
	    }		
	}
	
	private void notifyObserverWithState( MLNode node, MLNode.NodeState state, ObserverMessage.Mode mode ) {
		if(node != null ){
			if( state == node.getState() ){					
				ObserverMessage oMsg = new ObserverMessage( mode);
				oMsg.addArgument(node);
				oMsg.setCategory(getListName());
				setChanged();
				notifyObservers(oMsg);
			}
		}	
	}
}
