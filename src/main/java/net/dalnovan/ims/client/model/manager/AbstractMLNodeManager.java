/*
 * Keeps MLNode objects in a synchronized map sorted by string key, where an insert through put
 * keeps the first node stored under a key. Nodes can be looked up by id or by name. Removing a
 * node also detaches it from its parent, and the detaching repeats upward while ancestors are left
 * with no children. Subclasses supply the notifications for added and updated nodes and reach the
 * shared map through getMap.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;

import net.dalnovan.ims.client.model.MLNode;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractMLNodeManager extends Observable implements MLNodeManager {
    private SortedMap<String, MLNode> map = Collections.synchronizedSortedMap(new TreeMap<String, MLNode>());

    protected AbstractMLNodeManager() {
    }

    @Override
    public synchronized void put(String key, MLNode node) {
        // Only an absent key, or one mapped to null, is written, so a second put with the same key
        // leaves the first node in place.
        if (map.get(key) == null) {
            map.put(key, node);
        }
    }

    @Override
    public MLNode getNodeById(String id) {
        return getMap().get(id);
    }

    @Override
    public synchronized void remove(net.dalnovan.ims.client.model.MLNode node) {
        // The map entry goes first, then the node is unhooked from its parent's child list.
        remove(node.getId());
        removeParentChildRefInList(node);
    }

    /**
     * For example, if child E's parent G (found in the map by G's id) has only E, E is removed and
     * G is left empty, so G is then removed from its own parent A. The walk stops when a parent is
     * not in the map or still has children.
     */
    private void removeParentChildRefInList(MLNode child) {
        if (child.getParent() == null) {
            return;
        }

        String id = (child.getParent()).getId();
        MLNode parent = getNodeById(id);
        if (parent != null && parent.getChildrenCount() > 0) {
            parent.removeChild(child);
            if (parent.getChildrenCount() == 0) {
                removeParentChildRefInList(parent);
            }
        }
    }

    public abstract void fireNewNodeAdded(MLNode node);

    public abstract void fireNodeUpdate(MLNode node);

    public synchronized MLNode remove(String id) {
        MLNode node = map.remove(id);
        return node;
    }

    public synchronized void removeAll() {
        map.clear();
    }

    @Override
    public Collection<MLNode> values() {
        return map.values();
    }

    protected Map<String, MLNode> getMap() {
        return map;
    }

    public MLNode getNodeByName(String nodeName) {
        MLNode ret = null;
        Collection<MLNode> collection = getMap().values();
        // This early exit runs before the lock is taken, so it only skips the scan for an empty
        // name or an empty map.
        if (StringUtils.isEmpty(nodeName) || collection.isEmpty()) {
            return ret;
        }
        // Iterating a view of a synchronized map requires holding the map's own lock. The scan
        // returns the first node in key order whose name matches exactly.
        synchronized (map) {
            for (MLNode node : collection) {
                if (node.getName() != null && node.getName().equals(nodeName)) {
                    ret = node;
                    break;
                }
            }
            return ret;
        }
    }

}
