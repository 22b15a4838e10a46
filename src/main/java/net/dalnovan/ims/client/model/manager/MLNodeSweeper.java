/*
 * Background thread that, every two minutes, purges nodes that have stayed in the DOWN state
 * longer than a threshold from each list of the endpoint list manager. It also drops tree
 * expand-state entries not read within the same threshold.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MLNodeSweeper extends Thread {
	
	private static Log log = LogFactory.getLog(MLEndpointListManager.class);
	
	private static final long sleepTime = 120000; // 2 minutes
	
	public MLNodeSweeper() {
		super("MLNodeSweeper_thread");
	}
	
	/**
	 * The threshold is read before the sleep and used for the sweep that follows it. Interrupting
	 * the thread ends it, while a SecurityException is logged and the sweep still runs.
	 */
	public void run() {
		while (true) {
			long threshold = SysResourceManager.getInstance().getDecadeThreahold();
			try {
				sleep(sleepTime);
			} catch (InterruptedException e) {
				log.info(getName() + " is shutdowned");
				return;
			} catch (SecurityException e) {
				log.error("", e);
			}
			sweepAllMLNodes(threshold);
		}
	}

	private void sweepAllMLNodes(long thresdhold) {
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		if(listMgr==null) return;
		List<MLNode> toBeRemoved = new ArrayList<MLNode>();
		long currentTime = System.currentTimeMillis();
		Collection<MLNodeList> lists = listMgr.getAllLists();
		if(lists==null) return;
		for (MLNodeList list : lists) {
			// Candidates are collected while the list lock is held and removed through the manager
			// only after it is released. Example: with a threshold of 600000 ms, a DOWN node
			// stamped 660000 ms ago gives 660000 > 600000, so it is removed.
			synchronized (list) {
				Collection<MLNode> nodes = list.values();
				for (MLNode node : nodes) {
					if (node == null) {
						continue;
					}
					if (MLNode.NodeState.DOWN.equals(node.getState())) {
						if( (currentTime-node.getTimeStamp()) > thresdhold ){
							toBeRemoved.add(node);
						}
					}
				}
			}
			for (MLNode node : toBeRemoved) {
				listMgr.reallyRemoveFromList(node.getId(), list.getListName());
			}
			toBeRemoved.clear();
			sweepExpandStateForList(list, thresdhold);
		}
	}

	private void sweepExpandStateForList(MLNodeList list,long threshold) {
		List<String> toBeRemoved = new ArrayList<String>();
		Hashtable<String, TreeNodeExpandState> expandState = list.getExpandState();
		long currentTime = System.currentTimeMillis();
		if (expandState != null) {
			Set<String> keys = expandState.keySet();
			if (keys == null) {
				return;
			}
			for (String key : keys) {
				if (key == null) {
					continue;
				}
				TreeNodeExpandState state = expandState.get(key);
				if( (currentTime-state.getLastReadTime()) > threshold ){
					toBeRemoved.add(key);
				}
			}
			// Keys are removed in a second pass because removing them while iterating the key set
			// would throw ConcurrentModificationException.
			for (String key : toBeRemoved) {
				expandState.remove(key);
			}
			toBeRemoved.clear();
		}
	}


}
