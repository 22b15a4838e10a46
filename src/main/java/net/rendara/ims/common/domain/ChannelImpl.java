/*
 * Implements Channel with plain value fields and three single-valued pointers, and keeps each
 * pointer in step with the set held on the other object. setAgency moves the channel between
 * agencies and needs a current agency. setPatch and setWorkstation replace any earlier link and
 * remove this channel from the old object's channels, while the nullify methods break a link from
 * both sides. The pvt methods of ChannelPvtIface change only local fields and are called from the
 * other side's public methods.
 */
package net.rendara.ims.common.domain;

public class ChannelImpl extends SrnObjectImpl implements Channel, ChannelPvtIface
{
	int relPosition;
	boolean originator;
	String alias;
    /**
     * Set through pvtSetAgency, which Agency.createChannelInChannels calls on each channel it
     * builds.
     */
    Agency agency = (Agency)null;
    Patch patch = (Patch)null;
    IWS workstation = (IWS)null;

	public int  getRelPosition()
    {
        return relPosition;
    } // end getRelPosition()

    public void setRelPosition(int newValue)
    {
        relPosition = newValue;
    } // end setRelPosition()


	public boolean  getOriginator()
    {
        return originator;
    } // end getOriginator()

    public void setOriginator(boolean newValue)
    {
        originator = newValue;
    } // end setOriginator()

	
	
	public String getAlias()
    {
        return alias;
    } // end getAlias()

    public void setAlias(String newValue)
    {
        alias = newValue;
    } // end setAlias()


    public Agency getAgency()
    {
        return agency;
    } // end getAgency()


    /**
     * Moves this channel to newTarget. It throws if the channel has no agency, then clears the
     * pointer and removes the channel from the old agency's channels before adding it to the new
     * one. Example: a channel in agency A given setAgency(B) ends up only in B's channels.
     */
    public void setAgency(Agency newTarget)
    {
        Agency myOldParent = this.getAgency();
        if (myOldParent == null) {throw new RuntimeException("Child is not in association with a parent");}
        // Detach from the old parent
        Channel mySource = this;
        // The old agency is read before pvtNullifyAgency clears the field.
        AgencyPvtIface pvtTargetIface = (AgencyPvtIface)agency;
        pvtNullifyAgency();
        pvtTargetIface.pvtRemoveFromChannels(mySource);

        // Attach to the new parent
        pvtTargetIface = (AgencyPvtIface)newTarget;
                
            pvtSetAgency(newTarget);
            pvtTargetIface.pvtAddToChannels(mySource);
    } // end setAgency()


    public void pvtSetAgency(Agency newTarget)
    {
        agency = newTarget;
    } // end pvtSetAgency()

    public void pvtNullifyAgency()
    {
        agency = (Agency)null;
    } // end pvtNullifyAgency()

    /**
     * Called when the owning agency deletes this channel; it forwards to deleteThis.
     */
    public void pvtDeleteChildOfAgency()
    {
        deleteThis();
    } // end pvtDeleteChildOfAgency()

	
	
    public Patch getPatch()
    {
        return patch;
    } // end getPatch()


    /**
     * Links this channel to a patch and replaces any current one. A null patch throws; use
     * nullifyPatch to unlink. With old patch P and new patch Q, P first loses this channel from
     * its channels, then the field points to Q and Q gains the channel. Setting the same patch
     * again removes it and then re-adds it, ending with one entry.
     */
    public void setPatch(Patch newTarget)
    {
      if(newTarget == null) {throw new RuntimeException("Reference to instance is null");}
      Channel        myPubSourcePtrVar  = this;
      ChannelPvtIface    myPvtSourcePtrVar  = this;
      
      Patch          myPubTargetPtrVar  = newTarget;
      PatchPvtIface  myPvtTargetPtrVar  = (PatchPvtIface)newTarget;
      
      // Nullify
      Patch     myOldTargetIface   = this.getPatch();
      if (myOldTargetIface != null)
      {
         PatchPvtIface  myOldTargetPvtIface = (PatchPvtIface)myOldTargetIface;      
         
         myPvtSourcePtrVar.pvtNullifyPatch();
         myOldTargetPvtIface.pvtRemoveFromChannels(myPubSourcePtrVar);
      }
      // Set
      myPvtSourcePtrVar.pvtSetPatch(myPubTargetPtrVar);
      myPvtTargetPtrVar.pvtAddToChannels(myPubSourcePtrVar);
      
    } // end setPatch()
    
    
    /**
     * Unlinks from the current patch on both sides, and returns at once when there is none.
     */
    public void nullifyPatch()
    {
      Patch     myOldPubTargetIface = this.getPatch();
      if (myOldPubTargetIface == null) {return;}
      PatchPvtIface   myOldTargetPvtIface = (PatchPvtIface)myOldPubTargetIface;
      Channel     myPubSourcePtrVar  = this;
      ChannelPvtIface myPvtSourcePtrVar  = this; 
      
      Patch          myPubTargetPtrVar  = myOldPubTargetIface; 
      PatchPvtIface  myPvtTargetPtrVar  = (PatchPvtIface)myOldPubTargetIface; 
      myPvtSourcePtrVar.pvtNullifyPatch();
      myPvtTargetPtrVar.pvtRemoveFromChannels(myPubSourcePtrVar);
    }
    
    
    public void pvtSetPatch(Patch newTarget)
    {
        // Changes only the field; the patch's channel set is not updated here.
        patch = newTarget;
    } // end pvtSetPatch()


    public void pvtNullifyPatch()
    {
        patch = (Patch)null;
    } // end pvtNullifyPatch()
    public IWS getWorkstation()
    {
        return workstation;
    } // end getWorkstation()


    /**
     * Same replace steps as setPatch, applied to the workstation pointer and the IWS's channels.
     */
    public void setWorkstation(IWS newTarget)
    {
        if(newTarget == null) {throw new RuntimeException("Reference to instance is null");}
      Channel        myPubSourcePtrVar  = this;
      ChannelPvtIface    myPvtSourcePtrVar  = this;
      
      IWS          myPubTargetPtrVar  = newTarget;
      IWSPvtIface  myPvtTargetPtrVar  = (IWSPvtIface)newTarget;
      
      // Nullify
      IWS     myOldTargetIface   = this.getWorkstation();
      if (myOldTargetIface != null)
      {
         IWSPvtIface  myOldTargetPvtIface = (IWSPvtIface)myOldTargetIface;      
         myPvtSourcePtrVar.pvtNullifyWorkstation();
         myOldTargetPvtIface.pvtRemoveFromChannels(myPubSourcePtrVar);
      }
      // Set
      myPvtSourcePtrVar.pvtSetWorkstation(myPubTargetPtrVar);
      myPvtTargetPtrVar.pvtAddToChannels(myPubSourcePtrVar);
      
    } // end setWorkstation()
    
    
    /**
     * Mirrors nullifyPatch for the workstation, so a missing workstation returns at once.
     */
    public void nullifyWorkstation()
    {
      IWS     myOldPubTargetIface = this.getWorkstation();
      if (myOldPubTargetIface == null) {return;}
      IWSPvtIface   myOldTargetPvtIface = (IWSPvtIface)myOldPubTargetIface;
      Channel     myPubSourcePtrVar  = this;
      ChannelPvtIface myPvtSourcePtrVar  = this; 
      
      IWS          myPubTargetPtrVar  = myOldPubTargetIface; 
      IWSPvtIface  myPvtTargetPtrVar  = (IWSPvtIface)myOldPubTargetIface; 
      myPvtSourcePtrVar.pvtNullifyWorkstation();
      myPvtTargetPtrVar.pvtRemoveFromChannels(myPubSourcePtrVar);
    }
    
    
    public void pvtSetWorkstation(IWS newTarget)
    {
        // Field-only change; the IWS side must be updated by the caller.
        workstation = newTarget;
    } // end pvtSetWorkstation()


    public void pvtNullifyWorkstation()
    {
        workstation = (IWS)null;
    } // end pvtNullifyWorkstation()

    public void deleteThis()
    {
    } // end deleteThis()


} // end ChannelImpl
