/*
 * Keeps an in-memory tree of incidents under one root node, each incident holding the patches that
 * belong to it. addPatch files each patch under the incident derived from its URI, creating the
 * incident the first time, and removePatch drops an incident once its last patch is gone. Most
 * lookups walk the root's incidents in order and ask each one for a patch by URI, treating a
 * NodeNotExistException from that lookup as meaning the patch is not in that incident. The root is
 * static, so every instance shares it, and each construction replaces it with an empty root.
 */
package net.rendara.ims.client.iws.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.PatchNode;
import net.rendara.ims.client.iws.model.node.RootNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Responsible for building a cache of Incidents and their related Patches.
 */

public class NodeCacheManager implements IwsConstant {
    private static Log log = LogFactory.getLog(NodeCacheManager.class);

    private static RootNode rootNode = null;

    public NodeCacheManager() {
        rootNode = new RootNode("Node Cache Manager", "Node Cache Manager");
    }

    public String getRootNodeAlias() {
        return rootNode.getAlias();
    }

    public void setRootNodeAlias(String rootNodeAlias) {
        rootNode.setAlias(rootNodeAlias);
    }

    public int getRootNodeId() {
        return rootNode.getId();
    }

    public void setRootNodeId(int rootNodeId) {
        rootNode.setId(new Integer(rootNodeId));
    }

    public String getRootNodeName() {
        return rootNode.getName();
    }

    public void setRootNodeName(String rootNodeName) {
        rootNode.setName(rootNodeName);
    }

    /**
     * A duplicate incident is logged at info level and otherwise ignored, rather than thrown.
     */
    private void addIncident(IncidentNode incidentNode) {
        if (incidentNode != null) {
            try {
                rootNode.addChild(incidentNode);
            } catch (NodeExistsException e) {
                log.info("Incident node " + incidentNode.getAlias() + " already exists");
            }
        }
    }
    /**
     * The incident alias is the URI tag up to its first colon, and the incident name puts the URI
     * scope and a colon in front of it; for tag fire12:p3 and scope iwsA the alias is fire12 and
     * the name is iwsA:fire12. A tag with no colon becomes the whole alias. Matching is by name,
     * so equal aliases from different scopes go to different incidents.
     */
    public IncidentNode addPatch( PatchNode patchNode ) {
        String[] incidentTokens = patchNode.getPatchUri().getUriTag().split(":");

        // First token of the URI tag is used as the incident alias
        String incidentAlias = incidentTokens[0];
        // Incident scope plus alias represents a unique node name across multiple iws's.
        String incidentName = patchNode.getPatchUri().getUriScope() + ":" + incidentAlias;

        // Does an Incident with these unique names already exist?
        List incidents = rootNode.getChildren();
        Iterator i = incidents.iterator();
        while(i.hasNext()) {
            IncidentNode node = (IncidentNode) i.next();
            if(node.getName().equals(incidentName)) {
                //Incident exists, add Patch as child and return
                try {
                    // A duplicate patch is only printed; the existing incident is still returned.
                    node.addChild(patchNode);
                } catch (NodeExistsException e) {
                    e.printStackTrace();
                }
                return node;
            }
        }
        // Incident was not found.  Create a new incident and add patch

        String iwsName = patchNode.getPatchUri().getUriScope();
        // Create the node and add it to the IMS tree
        IncidentNode incidentNode = new IncidentNode(incidentAlias, incidentName, iwsName);
        // The patch is attached before the incident joins the root, so the incident enters the
        // tree already holding it.
        try {
            incidentNode.addChild( patchNode );
            rootNode.addChild( incidentNode );
        } catch (NodeExistsException e) {
            e.printStackTrace();
        }
        return incidentNode;

    }

    // Returns true if this was last patch
    public boolean removePatch(IncidentNode incident, IwsUri patchUri) throws NodeNotExistException {
        // The given incident must equal one of the root's children, or NodeNotExistException is
        // thrown; a NodeNotExistException from the patch lookup also reaches the caller.
        Iterator i = rootNode.getChildren().iterator();
        while (i.hasNext()) {
            IncidentNode incidentNode = (IncidentNode) i.next();
            if(incidentNode.equals(incident)) {
                PatchNode patch = incident.getChildPatchUsingUri(patchUri);
                incident.removeChild(patch);
                patch = null;
                // Emptying the incident also removes it from the root, and that is what a true
                // result reports.
                if (!incident.hasChildren()) {
                    rootNode.removeChild(incident);
                    incident = null;
                    return true;
                }
                log.debug("Incident still has children " + incident.getChildren());
                return false;
            }
        }
        throw new NodeNotExistException("No patch " + patchUri + " was found.");
    }


    /**
     * Returns the node found by alias, or null when the alias lookup fails, in which case the miss
     * is only logged.
     */
    public Node removeIncident(String incidentAlias) {
        IncidentNode incidentNode = null;
        try {
            incidentNode = rootNode.getIncidentUsingAlias(incidentAlias);
            rootNode.removeChild(incidentNode);
        } catch (NodeNotExistException e) {
            log.info("Incident node " + incidentAlias + " does not exist");
        }
        return incidentNode;
    }

    /**
     * Returns the first incident whose patch lookup by this URI succeeds, or null if none does;
     * getExistingIncidentFromPatchUri runs the same search but throws instead of returning null.
     */
    public IncidentNode getIncidentFromPatchUri(IwsUri patchUri) {
        IncidentNode node = null;
        List incidents = rootNode.getChildren();
        Iterator it = incidents.iterator();
        while (it.hasNext()) {
            node = (IncidentNode) it.next();
            try {
                node.getChildPatchUsingUri(patchUri);
                return node;
            } catch (NodeNotExistException e) {
                continue;
            }
        }
        return null;
    }

    // Returns the incident node that contains the child patch
    public IncidentNode getExistingIncidentFromPatchUri(IwsUri patchUri) throws NodeNotExistException {
        IncidentNode node = null;
        List incidents = rootNode.getChildren();
        Iterator it = incidents.iterator();
        while (it.hasNext()) {
            node = (IncidentNode) it.next();
            try {
                node.getChildPatchUsingUri(patchUri);
                return node;
            } catch (NodeNotExistException e) {
                continue;
            }
        }
        throw new NodeNotExistException("Failed to find node " + patchUri);
    }

    /**
     * The lookup is by full incident name, the scope then a colon then the alias, as built by
     * addPatch.
     */
    public String getCreatingIwsFromIncident(String incidentName) throws NodeNotExistException {
        IncidentNode incidentNode = null;
        incidentNode = (IncidentNode) rootNode.getChildUsingName(incidentName);
        return incidentNode.getCreatingIwsName();
    }

    public List getPatchesFromIncident(IncidentNode incident) {
        return incident.getChildren();
    }

    public IncidentNode getIncidentByName(String incidentName) throws NodeNotExistException {
        IncidentNode incidentNode = null;
        incidentNode = (IncidentNode) rootNode.getChildUsingName(incidentName);
        return incidentNode;
    }

    /**
     * Unlike the other searches, this loop does not stop at a match, so when several incidents
     * answer the URI the patch from the last one is returned; it is null when none does.
     */
    public PatchNode getPatch(IwsUri patchUri) {
        IncidentNode iNode = null;
        PatchNode pNode = null;
        List incidents = rootNode.getChildren();
        Iterator it = incidents.iterator();
        while (it.hasNext()) {
            iNode = (IncidentNode) it.next();
            try {
                pNode = iNode.getChildPatchUsingUri(patchUri);
            } catch (NodeNotExistException e) {
                continue;
            }
        }
        return pNode;
    }

    /**
     * Adds the endpoint to the first patch found under the URI and returns that patch, or null
     * when no incident holds it.
     */
    public PatchNode addEndPointToPatchMembers(IwsUri patchUri, IwsUri iwsUri) {
        Iterator i = rootNode.getChildren().iterator();
        while(i.hasNext()) {
            IncidentNode iNode = (IncidentNode)i.next();
            try {
                PatchNode patchNode = iNode.getChildPatchUsingUri(patchUri);
                patchNode.addEndPointToMembers(iwsUri);
                return patchNode;
            } catch (NodeNotExistException e) {
                continue;
            }
        }
        return null;
    }

    /**
     * A null patch is skipped just like a thrown miss; true means one patch had the endpoint
     * removed.
     */
    public boolean removeEndPointFromPatchMembers(IwsUri patchUri, IwsUri iwsUri) {
        Iterator i = rootNode.getChildren().iterator();
        while(i.hasNext()) {
            IncidentNode iNode = (IncidentNode)i.next();
            try {
                PatchNode patchNode = iNode.getChildPatchUsingUri(patchUri);
                if(patchNode == null ) {
                    continue;
                }
                patchNode.removeEndPointFromMembers(iwsUri);
                return true;
            } catch (NodeNotExistException e) {
                continue;
            }
        }
        return false;
    }

    /**
     * Returns the member list of the first patch found under the URI, or null if there is none.
     */
    public ArrayList getPatchMembers(IwsUri patchUri) {
        Iterator i = rootNode.getChildren().iterator();
        while(i.hasNext()) {
            IncidentNode iNode = (IncidentNode)i.next();
            try {
                PatchNode patchNode = iNode.getChildPatchUsingUri(patchUri);
                return patchNode.getPatchMembers();
            } catch (NodeNotExistException e) {
                continue;
            }
        }
        return null;
    }

}
