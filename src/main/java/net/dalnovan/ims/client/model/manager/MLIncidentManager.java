/*
 * Keeps incident nodes in the inherited map and mirrors changes into the frame returned by
 * IncidentsFrame.getInstance(). put stores a node and then adds it to the frame. remove drops it
 * from the map, marks it down and lets fireNodeUpdate delete it from the frame. dispose does the
 * same for every stored incident, and also empties each conduit list.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;

/**
 *
 * This manager for IncidentMLNode
 */
public class MLIncidentManager extends AbstractMLNodeManager{

    @Override
    public synchronized void put(String key, MLNode node) {
        super.put(key, node);
        fireNewNodeAdded(node);
    }

    @Override
    public void fireNewNodeAdded(MLNode node) {
        // A node that is not an IncidentMLNode throws ClassCastException here.
        IncidentsFrame.getInstance().addIncident((IncidentMLNode)node);
    }

    @Override
    public synchronized void remove(MLNode node) {
        super.remove(node);

        // Setting DOWN before notifying is what makes fireNodeUpdate delete it from the frame.
        node.setDownState();

        fireNodeUpdate(node);
    }

    /**
     * Removes the incident from the incidents frame once it is down
     * @param node
     */
    @Override
    public void fireNodeUpdate(final MLNode node) {

            IncidentMLNode incident = (IncidentMLNode)node;
            // Nodes in any other state stay in the frame.
            if(MLNode.NodeState.DOWN == incident.getState()) {
                IncidentsFrame.getInstance().deleteIncident(incident);
            } else if(MLNode.NodeState.ACTIVE == incident.getState()) {
            }
    }

    public List<MLNode> getlist() {
        // Callers get a copy, so changing it leaves the map untouched.
        List<MLNode> list = new ArrayList<MLNode>(super.getMap().values());
        return list;
    }

    public List<String> getAllOnDemandList() {

        //TODO should get this list from EndpointListManager
        List<String> list = new ArrayList<String>();
        // Always returns an empty list.
        return list;
    }

    public void dispose() {

        Set<String> keySet = getMap().keySet();
        for(String key: keySet) {
            IncidentMLNode incident = (IncidentMLNode)getMap().get(key);
            incident.setState(MLNode.NodeState.DOWN);
            removeIncidentConduit(incident);
            //Must update before cleanup
            fireNodeUpdate(incident);
        }
        // The map is cleared only after the loop, because the key set being iterated is a view of
        // this map.
        getMap().clear();
    }

    private void removeIncidentConduit(IncidentMLNode incident) {
        List<ConduitNode> list = incident.getAllConduits();
        if(list != null) {
            // An incident whose conduit list is null is skipped.
            list.clear();
        }
    }
}
