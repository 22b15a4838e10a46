/*
 * Implements IMS as the owner of its incidents and agencies. The create methods build the child,
 * give it the id passed in, copy this object's session reference into it and link both ends. The
 * delete methods leave removal to the child through pvtDeleteChildOfIms. getIncidents and
 * getAgencies return copies, and the pvt* methods change only the local sets.
 */
package net.rendara.ims.common.domain;

import java.util.HashSet;
import java.util.Set;

//----------------------------------------------------------------------------
public class IMSImpl extends SrnObjectImpl implements IMS, IMSPvtIface
{
    
    int baseMulticastAddr;
    String alias;
    /**
     * Owned children; the create methods add each new incident or agency here and also give it
     * this IMS as its parent.
     */
    Set incidents = new HashSet();
    Set agencies = new HashSet();

    public IMSImpl()
    {
    }
    
    public int getBaseMulticastAddr()
    {
        return baseMulticastAddr;
    }

    public void setBaseMulticastAddr(int newValue)
    {
        this.baseMulticastAddr = newValue;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String newValue)
    {
        this.alias = newValue;
    }

    public Set getIncidents()
    {
        return new HashSet(incidents);
    }

    /**
     * Builds an IncidentImpl with newId as given and links it both ways: it is added to incidents,
     * then pointed at this IMS through pvtSetIms. Nothing here checks newId against existing
     * incidents.
     */
    public Incident createIncidentInIncidents(int newId)
    {
        IncidentImpl newIncident = new IncidentImpl();
        newIncident.setId(newId);
        // The child takes this IMS's session reference, so it belongs to the same session as its
        // parent.
        newIncident.fMyBossSession = this.fMyBossSession;
        IMS source = this;
        IMSPvtIface pvtSource = (IMSPvtIface) this;
        Incident target = newIncident;
        IncidentPvtIface pvtTarget = (IncidentPvtIface) newIncident;
        pvtSource.pvtAddToIncidents(target);
        pvtTarget.pvtSetIms(source);
        return newIncident;
    }

    /**
     * Removal is left to the incident through pvtDeleteChildOfIms; this method does not touch the
     * incidents set itself.
     */
    public void deleteFromIncidents(Incident myObjectToDelete)
    {
        IncidentPvtIface pvtTarget = (IncidentPvtIface) myObjectToDelete;
        pvtTarget.pvtDeleteChildOfIms(); 
    }

    public boolean pvtMvValidateIsInReprIncidents(Incident newTarget)
    {
        return incidents.contains(newTarget);
    }

    public void pvtAddToIncidents(Incident newTarget)
    {
        incidents.add(newTarget);
    }

    public void pvtRemoveFromIncidents(Incident targetToRemove)
    {
        incidents.remove(targetToRemove);
    }

    /**
     * Swaps in the given set without copying it or updating the children's parent links.
     */
    public void setIncidents(Set newTarget)
    {
        incidents = newTarget;
    }
    
    public Set getAgencies()
    {
        return new HashSet(agencies);
    }

    /**
     * Same steps as createIncidentInIncidents, applied to agencies.
     */
    public Agency createAgencyInAgencies(int newId)
    {
        AgencyImpl newAgency = new AgencyImpl();
        newAgency.setId(newId);
        newAgency.fMyBossSession = this.fMyBossSession;
        IMS source = this;
        IMSPvtIface pvtSource = (IMSPvtIface) this;
        Agency target = newAgency;
        AgencyPvtIface pvtTarget = (AgencyPvtIface) newAgency;
        pvtSource.pvtAddToAgencies(target);
        pvtTarget.pvtSetIms(source);
        return newAgency;
    }

    public void deleteFromAgencies(Agency myObjectToDelete)
    {
        AgencyPvtIface pvtTarget = (AgencyPvtIface) myObjectToDelete;
        pvtTarget.pvtDeleteChildOfIms(); 
    }

    public boolean pvtMvValidateIsInReprAgencies(Agency newTarget)
    {
        return agencies.contains(newTarget);
    }

    public void pvtAddToAgencies(Agency newTarget)
    {
        agencies.add(newTarget);
    }

    public void pvtRemoveFromAgencies(Agency targetToRemove)
    {
        agencies.remove(targetToRemove);
    }

    public void setAgencies(Set newTarget)
    {
        agencies = newTarget;
    }
   
    public void deleteThis()
    {
    }

}

//----------------------------------------------------------------------------
