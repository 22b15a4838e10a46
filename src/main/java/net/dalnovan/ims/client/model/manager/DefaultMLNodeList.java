/*
 * Builds a tree of country, agency, group and community container nodes around each endpoint node
 * put into the list, and stores those containers in the same map as the endpoints. put first links
 * the endpoint to its group or agency, and above that to a country when the API supports
 * hierarchies. buildHierarchy then walks the parents upward and stores each one. Next, community
 * nodes are given the endpoint's agency, and the country entry is ensured. The default filter
 * admits endpoints whose status is ACTIVE or BUSY.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.AgencyMLNode;
import net.dalnovan.ims.client.model.CountryMLNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.GenericNode;
import net.dalnovan.ims.client.model.GroupMLNode;
import net.dalnovan.ims.client.model.Hierarchy;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.CriteriaValidator;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultMLNodeList extends MLNodeList {
    private static Log logger = LogFactory.getLog(DefaultMLNodeList.class);

    public DefaultMLNodeList() {
    }

    @Override
    protected void initDefaultFilters() {
        // The outer set is replaced even if a criterion fails to build. In that case the OR group
        // is never added and the error is only logged.
        this.filters = new FilterSet(getListName());
        try {
            FilterSet filterGroup = new FilterSet(getListName());
            Criterion criterion = new Criterion(CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.ACTIVE);
            filterGroup.add(criterion, CriterionOperator.or);
            criterion = new Criterion(CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.BUSY);
            filterGroup.add(criterion, CriterionOperator.or);
            this.filters.add(filterGroup);
        } catch (InvalidArgumentException e) {
            logger.error("", e);
        }
    }

    @Override
    public synchronized void put(String key, MLNode node) {
        // Linking runs before the base put and regardless of its first-wins rule, so a duplicate
        // key still relinks the hierarchy. The container nodes are written with getMap().put,
        // which overwrites existing entries.
        updateEndpointGroupInList(node);
        super.put(key, node);
    }

    @Override
    public void addNodeWithFilterRules(MLNode node) {
        // Only endpoint nodes can enter through the filter path; any other node is silently
        // ignored.
        if (!(node instanceof EndpointMLNode)) {
            return;
        }

        // With no filter set, or one with zero criteria, every endpoint is accepted.
        if ((this.filters == null) || this.filters.getCriteriaCount() == 0) {
            put(node.getId(), node);
        } else if (CriteriaValidator.validate((EndpointMLNode) node, this.filters)) {
            put(node.getId(), node);
        }
    }

    public void addNodeWithRules(String key, MLNode node) {
        if (evalutateRules(node)) {
            put(key, node);
        }
    }

    /**
     * A base list accepts everything. Otherwise an IWS or RESOURCE endpoint is accepted only when
     * the map already holds a key equal to its agency name. Agency, group and country nodes are
     * always accepted, and every other type is rejected.
     */
    private boolean evalutateRules(MLNode node) {
        boolean ret = false;
        if (isBaseList()) {
            ret = true;
        } else if (MLNode.NodeType.IWS.equals(node.getNodeType())
                || MLNode.NodeType.RESOURCE.equals(node.getNodeType())) {
            EndpointMLNode epNode = (EndpointMLNode) node;
            String agency = epNode.getAgencyName();
            if (getMap().get(agency) != null) {
                ret = true;
            }
        } else if (MLNode.NodeType.AGENCY.equals(node.getNodeType())
                || MLNode.NodeType.GROUP.equals(node.getNodeType())
                || MLNode.NodeType.COUNTRY.equals(node.getNodeType())) {
            ret = true;
        }

        return ret;
    }

    @Override
    public synchronized MLNode remove(String id) {
        MLNode node = super.remove(id);
        return node;
    }

    private void setAgencyNGroupNode(EndpointMLNode epNode) {
        MLNode country = null;
        ArrayList<MLNode> agencies = null;
        MLNode agency = null;
        // The hierarchical layout needs API version 1.5 or later plus a country name and an agency
        // chain on the endpoint; otherwise a single agency named by the endpoint's agency name is
        // used.
        boolean isHierarchy = AppContext.instance().getApiVersion() >= 1.5
                && epNode.getCountryName() != null/* has to have a country, this is just a precaution */
                && epNode.getAgencies() != null;  /* has to have agencies, this is just a precaution */
        if (isHierarchy) {
            country = createCountryNodeIfNeeded(epNode);
            agencies = createAgencyNodesIfNeeded(epNode);
        } else {
            agency = createAgencyNodeIfNeeded(epNode);
        }
        MLNode group = createGroupNodeIfNeeded(epNode);

        // The country becomes the parent of the first, top-level agency, so this branch needs at
        // least one agency in the chain; the country is then stored under its name.
        if (country != null) {
            buildAgencyRelationships(agencies);
            country.addChild(agencies.get(0));
            country.setDownState();
            getMap().put(epNode.getCountryName(), country);
        }

        if (group != null) {
            if (isHierarchy) {
                buildAgencyRelationships(agencies);
            }
            group.addChild(epNode);
            epNode.setParent(group);
            if (isHierarchy) {
                // The last agency in the chain is the deepest, so the group hangs below it.
                agencies.get(agencies.size() - 1).addChild(group);
                group.setParent(agencies.get(agencies.size() - 1));
            } else {
                agency.addChild(group);
                group.setParent(agency);
            }
            group.setDownState();
        } else {
            if (isHierarchy) {
                // Without a group the endpoint hangs directly below the deepest agency, or below
                // the single agency in the flat layout.
                agencies.get(agencies.size() - 1).addChild(epNode);
                epNode.setParent(agencies.get(agencies.size() - 1));
            } else {
                agency.addChild(epNode);
                epNode.setParent(agency);
            }
        }
    }

    /**
     * Links each agency to its neighbours. For a chain [A, B, C]: A gains child B; B gets parent A
     * and gains child C; C gets parent B. The first agency's parent is not set here. Any exception
     * is logged and the remaining links are skipped.
     */
    private void buildAgencyRelationships(ArrayList<MLNode> agencies) {
        try {
            if (agencies == null || agencies.size() == 0) {
                return;
            }
            for (int i = 0; i < agencies.size(); i++) {
                MLNode parent = agencies.get(i);
                MLNode superParent = null;
                MLNode child = null;
                if (i != 0)
                    superParent = agencies.get(i - 1);
                if (i != agencies.size() - 1)
                    child = agencies.get(i + 1);
                if (superParent != null)
                    parent.setParent(superParent);
                if (child != null)
                    parent.addChild(child);
            }
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    private MLNode createCountryNodeIfNeeded(EndpointMLNode epNode) {
        // A newly created country is not stored here; that happens when it is attached to the
        // chain.
        MLNode country = getMap().get(epNode.getCountryName());
        if (country == null) {
            country = createCountryMLNode(epNode.getCountryName());
        }
        return country;
    }

    private MLNode createAgencyNodeIfNeeded(EndpointMLNode epNode) {
        MLNode agency = getMap().get(epNode.getAgencyName());
        if (agency == null) {
            agency = createAgencyMLNode(epNode.getAgencyName());
        }
        return agency;
    }

    private ArrayList<MLNode> createAgencyNodesIfNeeded(EndpointMLNode epNode) {
        ArrayList<MLNode> agencies = new ArrayList<MLNode>();
        MLNode agencyNode;
        for (Hierarchy agencyName : epNode.getAgencies()) {
            // Agencies are looked up by their unique name, while a new node is labelled with the
            // display name.
            agencyNode = getMap().get(agencyName.getUniqueName());
            if (agencyNode == null) {
                agencyNode = createAgencyHierarchyMLNode(agencyName);
            }
            agencies.add(agencyNode);
        }
        return agencies;
    }

    private MLNode createGroupNodeIfNeeded(EndpointMLNode epNode) {
        MLNode node = null;
        if (epNode.hasGroup()) {
            // Groups are keyed by group id, and a new group records the endpoint's agency name.
            node = getMap().get(epNode.getGroupId());
            if (node == null) {
                node = createGroupMLNode(epNode);
            }
        }
        return node;
    }

    private MLNode createCountryMLNode(String country) {
        CountryMLNode mlnode = (CountryMLNode) AbstractMLNode.newInstance(country, null, MLNode.NodeType.COUNTRY);
        mlnode.setName(country);

        return mlnode;
    }


    private MLNode createAgencyMLNode(String agencyId) {
        AgencyMLNode mlnode = (AgencyMLNode) AbstractMLNode.newInstance(agencyId, null, MLNode.NodeType.AGENCY);
        mlnode.setName(agencyId);

        return mlnode;
    }

    private MLNode createAgencyHierarchyMLNode(Hierarchy hierarchy) {
        AgencyMLNode mlnode = (AgencyMLNode) AbstractMLNode.newInstance(hierarchy.getUniqueName(), null, MLNode.NodeType.AGENCY);
        mlnode.setName(hierarchy.getDisplayName());

        return mlnode;
    }

    private MLNode createGroupMLNode(EndpointMLNode epNode) {
        String groupId = epNode.getGroupId();
        GroupMLNode groupNode = (GroupMLNode) AbstractMLNode.newInstance(groupId, null, MLNode.NodeType.GROUP);

        groupNode.setName(epNode.getGroupName());
        groupNode.setAgency(epNode.getAgencyName());

        return groupNode;
    }

    /**
     * While the parent reports zero children, the parent's map entry is removed and the link to
     * this node is cut, then the same check runs on the parent. The node's lock is taken before
     * the list's lock.
     */
    private void removeParentIfNeeded(MLNode node) {
        synchronized (node) {
            MLNode temp = node.getParent();

            if ((temp != null)
                    && (temp.getChildrenCount() == 0)) {
                synchronized (this) {
                    getMap().remove(temp.getId());
                }

                temp.removeChild(node);
                node.setParent(null);
                removeParentIfNeeded(temp);
            }
        }
    }

    @Override
    protected void updateEndpointGroupInList(MLNode node) {
        if (MLNode.NodeType.IWS.equals(node.getNodeType())
                || MLNode.NodeType.RESOURCE.equals(node.getNodeType())) {
            EndpointMLNode epNode = (EndpointMLNode) node;
            setAgencyNGroupNode(epNode);
            // These steps depend on the parent links set just before; buildHierarchy and
            // updateCommunityNode read getParent.
            buildHierarchy(epNode);
            updateCommunityNode(epNode);
            updateCountryNode(epNode);
        }
    }

    /**
     * Recurses through agency, group and country ancestors, storing each one by id. The walk stops
     * at the first parent of any other type, and any exception is logged and ends it.
     */
    private void buildHierarchy(MLNode node) {
        try {
            MLNode parent = node.getParent();
            if (parent == null) {
                return;
            }
            if (MLNode.NodeType.AGENCY.equals(parent.getNodeType())) {
                getMap().put(parent.getId(), parent);
                buildHierarchy(parent);
            } else if (MLNode.NodeType.GROUP.equals(parent.getNodeType())) {
                getMap().put(parent.getId(), parent);
                buildHierarchy(parent);
            }
            if (MLNode.NodeType.COUNTRY.equals(parent.getNodeType())) {
                getMap().put(parent.getId(), parent);
                buildHierarchy(parent);
            }
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    private void updateCountryNode(MLNode node) {
        if (MLNode.NodeType.IWS.equals(node.getNodeType())
                || MLNode.NodeType.RESOURCE.equals(node.getNodeType())) {
            EndpointMLNode epNode = (EndpointMLNode) node;
            String country = epNode.getCountryName();
            if (country != null) {
                MLNode countryNode = createCountryNodeIfNeed(country);
                // The country is written again under its name even when already present, which
                // replaces it with the same node.
                getMap().put(country, countryNode);
            }
        }
    }

    private MLNode createCountryNodeIfNeed(String country) {
        MLNode node = getMap().get(country);
        if (node == null) {
            String id = country;
            node = createCountryNode(id, country);
            getMap().put(id, node);
        }
        return node;
    }

    private MLNode createCountryNode(String id, String country) {
        CountryMLNode node = (CountryMLNode) AbstractMLNode.newInstance(id, null, MLNode.NodeType.COUNTRY);
        node.setName(country);
        node.setDownState();

        return node;
    }

    private void updateCommunityNode(MLNode node) {
        if (MLNode.NodeType.IWS.equals(node.getNodeType())
                || MLNode.NodeType.RESOURCE.equals(node.getNodeType())) {
            EndpointMLNode epNode = (EndpointMLNode) node;
            List<String> communities = epNode.getCommunities();
            if (communities != null) {
                for (String community : communities) {
                    MLNode commNode = createCommunityNodeIfNeed(community);
                    // An agency parent is added to the community directly; for a group parent, the
                    // group's own parent (the agency) is added instead.
                    MLNode parent = node.getParent();
                    if (parent.getNodeType() == MLNode.NodeType.AGENCY) {
                        commNode.addChild(parent);
                    } else if (parent.getNodeType() == MLNode.NodeType.GROUP) {
                        commNode.addChild(parent.getParent());
                    }
                }
            }
        }
    }

    private MLNode createCommunityNodeIfNeed(String community) {
        // The community key is derived from the name by GuiUtils, while the node's display name
        // stays the original community text.
        String id = GuiUtils.getCommunityIdfromName(community);
        MLNode node = getMap().get(id);
        if (node == null) {
            node = createCommunityNode(id, community);
            getMap().put(id, node);
        }
        return node;
    }

    private MLNode createCommunityNode(String id, String community) {
        GenericNode node = (GenericNode) AbstractMLNode.newInstance(id, null, MLNode.NodeType.COMMUNITY);
        node.setName(community);
        node.setDownState();
        return node;
    }

}
