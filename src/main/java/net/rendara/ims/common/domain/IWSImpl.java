/*
 * Implements a workstation that keeps both ends of four associations in step: one agency, one
 * interop group, and sets of channels and of incidents it originates. Each public mutator checks
 * its input, detaches the object from any previous owner, then calls pvt* methods on this side and
 * on the other side. The pvt* methods change only local fields or sets. The getters for the two
 * sets return copies, so callers go through the mutators.
 */
package net.rendara.ims.common.domain;

import java.util.HashSet;
import java.util.Set;

//----------------------------------------------------------------------------
public class IWSImpl extends SrnObjectImpl implements IWS, IWSPvtIface
{
    
    String alias;
    boolean mutePatches;
    /**
     * Parent agency; setAgency requires it to be non-null already.
     */
    Agency agency = null;
    InteropGroup interopGroup = null;
    /**
     * Channels whose workstation reference points back here.
     */
    Set channels = new HashSet();
    /**
     * Incidents whose originator is this workstation.
     */
    Set incidents = new HashSet();

    public IWSImpl()
    {
    }
    
    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String newValue)
    {
        this.alias = newValue;
    }

    public boolean getMutePatches()
    {
        return mutePatches;
    }

    public void setMutePatches(boolean newValue)
    {
        this.mutePatches = newValue;
    }

    public Agency getAgency()
    {
        return agency;
    }

    /**
     * Moves the workstation from its current agency to newTarget and updates both agencies'
     * workstation sets; it throws if no agency is set yet.
     */
    public void setAgency(Agency newTarget)
    {
        Agency myOldParent = getAgency();
        if (myOldParent == null) {
            throw new RuntimeException("Child is not in association with a parent");
        }
        IWS source = this; 
        // The old agency is taken before pvtNullifyAgency clears the field, so the removal call
        // still reaches it.
        AgencyPvtIface pvtTargetIface = (AgencyPvtIface) agency;
        
        pvtNullifyAgency();
        pvtTargetIface.pvtRemoveFromWorkstations(source);
        
        pvtTargetIface = (AgencyPvtIface) newTarget;
        pvtSetAgency(newTarget);
        pvtTargetIface.pvtAddToWorkstations(source);
    }

    public void pvtSetAgency(Agency newTarget)
    {
        this.agency = newTarget;
    }

    public void pvtNullifyAgency()
    {
        this.agency = (Agency) null;
    }

    public void pvtDeleteChildOfAgency()
    {
        deleteThis();
    }

    public void deleteThis()
    {
    }
    
    public InteropGroup getInteropGroup()
    {
        return interopGroup;
    }

    /**
     * Sets the single interop group and rejects null. Unlike setAgency it works when no group is
     * set; when one is, this workstation is removed from it first.
     */
    public void setInteropGroup(InteropGroup newTarget)
    {
        if (newTarget == null) {
            throw new RuntimeException("Reference to instance is null");
        }
        IWS source = this; 
        IWSPvtIface pvtSource = (IWSPvtIface) this;
        InteropGroup target = newTarget;
        InteropGroupPvtIface pvtTarget = (InteropGroupPvtIface) newTarget;
        
        // Example: with group G1 set, setInteropGroup(G2) nulls the field and removes this
        // workstation from G1's workstations, then sets G2 and adds this workstation to G2's
        // workstations.
        InteropGroup oldTarget = getInteropGroup();
        if (oldTarget != null) {
            InteropGroupPvtIface oldTargetPvt = (InteropGroupPvtIface) oldTarget;
            pvtSource.pvtNullifyInteropGroup();
            oldTargetPvt.pvtRemoveFromWorkstations(source);
        }
 
        pvtSource.pvtSetInteropGroup(target);
        pvtTarget.pvtAddToWorkstations(source);
    }
  
    public void pvtSetInteropGroup(InteropGroup newTarget)
    {
        this.interopGroup = newTarget;
    }

    public void pvtNullifyInteropGroup()
    {
        this.interopGroup = (InteropGroup) null;
    }

    public Set getChannels()
    {
        return new HashSet(channels);
    }

    /**
     * Links a channel to this workstation and throws on null or on a channel already here. A
     * channel owned by another workstation is detached there first, which keeps one workstation
     * per channel.
     */
    public void addToChannels(Channel newTarget)
    {
        if (newTarget == null) {
            throw new RuntimeException("New target is null, use Nullify instead");
        }
        IWS source = this; 
        IWSPvtIface pvtSource = (IWSPvtIface) this;
        Channel target = newTarget;
        ChannelPvtIface pvtTarget = (ChannelPvtIface) newTarget;
        
        boolean isLinked = pvtMvValidateIsInReprChannels(target);
        if (isLinked) {
            throw new RuntimeException("Instance is already in association");
        }
        
        // The previous workstation's set is updated through its pvt interface before this one
        // takes the channel, so only this workstation's set holds it at the end.
        IWS oldSource = target.getWorkstation();
        if (oldSource != null) {
            IWSPvtIface oldSourcePvt = (IWSPvtIface) oldSource;
            oldSourcePvt.pvtRemoveFromChannels(target);
            pvtTarget.pvtNullifyWorkstation();
        }  
        pvtSource.pvtAddToChannels(target);
        pvtTarget.pvtSetWorkstation(source);        
    }

    /**
     * Unlinks a channel only if it is in this set, clearing both this set's entry and the
     * channel's workstation reference.
     */
    public void removeFromChannels(Channel targetToRemove)
    {
        if (targetToRemove == null) {
            throw new RuntimeException("Input is null, use Nullify instead of Set");
        }
        IWS source = this;
        IWSPvtIface pvtSource = (IWSPvtIface) this;
        Channel target = targetToRemove;
        ChannelPvtIface pvtTarget = (ChannelPvtIface) targetToRemove;
        
        boolean isLinked = pvtMvValidateIsInReprChannels(target);
        if (!isLinked) {
            throw new RuntimeException("Instance not in association");
        }

        pvtSource.pvtRemoveFromChannels(target);
        pvtTarget.pvtNullifyWorkstation();
    }

    public boolean pvtMvValidateIsInReprChannels(Channel newTarget)
    {
        return channels.contains(newTarget);
    }

    public void pvtAddToChannels(Channel newTarget)
    {
        channels.add(newTarget);
    }

    public void pvtRemoveFromChannels(Channel targetToRemove)
    {
        channels.remove(targetToRemove);
    }

    /**
     * Replaces the set reference directly and leaves the channels' back-references as they are.
     */
    public void setChannels(Set newTarget)
    {
        channels = newTarget;
    }

    
    public Set getIncidents()
    {
        return new HashSet(incidents);
    }

    public void addToIncidents(Incident newTarget)
    {
        if (newTarget == null) {
            throw new RuntimeException("New target is null, use Nullify instead");
        }
        IWS source = this; 
        IWSPvtIface pvtSource = (IWSPvtIface) this;
        Incident target = newTarget;
        IncidentPvtIface pvtTarget = (IncidentPvtIface) newTarget;
        
        boolean isLinked = pvtMvValidateIsInReprIncidents(target);
        if (isLinked) {
            throw new RuntimeException("Instance is already in association");
        }
        
        IWS oldSource = target.getOrginator();
        if (oldSource != null) {
            IWSPvtIface oldSourcePvt = (IWSPvtIface) oldSource;
            oldSourcePvt.pvtRemoveFromIncidents(target);
            pvtTarget.pvtNullifyOrginator();
        }  
        pvtSource.pvtAddToIncidents(target);
        pvtTarget.pvtSetOrginator(source);        
    }

    /**
     * Throws unless the incident is in this set, then clears both the set entry and the incident's
     * originator.
     */
    public void removeFromIncidents(Incident targetToRemove)
    {
        if (targetToRemove == null) {
            throw new RuntimeException("Input is null, use Nullify instead of Set");
        }
        IWS source = this;
        IWSPvtIface pvtSource = (IWSPvtIface) this;
        Incident target = targetToRemove;
        IncidentPvtIface pvtTarget = (IncidentPvtIface) targetToRemove;
        
        boolean isLinked = pvtMvValidateIsInReprIncidents(target);
        if (!isLinked) {
            throw new RuntimeException("Instance not in association");
        }

        pvtSource.pvtRemoveFromIncidents(target);
        pvtTarget.pvtNullifyOrginator();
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

    public void setIncidents(Set newTarget)
    {
        incidents = newTarget;
    }

}

//----------------------------------------------------------------------------
