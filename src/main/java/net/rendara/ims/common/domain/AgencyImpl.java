/*
 * Implements Agency by holding each association as a HashSet of references plus an IMS parent
 * pointer, and keeps both ends of every link in step. Public mutators such as addToPatchLinks, the
 * create methods and setIms check their inputs, then call the pvt methods of AgencyPvtIface on
 * this side and the matching pvt methods on the other object's private interface. The pvt methods
 * touch only local fields and check nothing, so callers must pair them; updating one side alone
 * leaves a link recorded at one end only. Getters hand out copies of the sets.
 */
package net.rendara.ims.common.domain;

import java.util.HashSet;
import java.util.Set;

public class AgencyImpl extends SrnObjectImpl implements Agency, AgencyPvtIface
{
	String alias;
	/**
	 * Patch links are associated, not owned: addToPatchLinks can move a link here from another
	 * agency, and removal only clears the link's back-pointer.
	 */
	Set patchLinks = new HashSet(); // association realized as reference(s).
    /**
     * Each child set is filled by its matching create method, which also points the new child back
     * at this agency.
     */
    Set consoleOperators = new HashSet(); // children
    Set channels = new HashSet(); // children
    Set workstations = new HashSet(); // children
    Set interopGroups = new HashSet(); // children
    /**
     * Starts null, and setIms throws until a parent has been given through pvtSetIms.
     */
    IMS ims = (IMS)null; // parent

    public String getAlias()
    {
        return alias;
    } // end getAlias()

    public void setAlias(String newValue)
    {
        alias = newValue;
    } // end setAlias()


    public Set getPatchLinks()
    {
        // Returns a copy, so callers can iterate or change the result without touching the
        // association; real changes go through addToPatchLinks and removeFromPatchLinks.
        return new HashSet(patchLinks);
    } // end getPatchLinks()

	 /**
	  * Moves a patch link to this agency. A null link throws, and so does a link already in this
	  * set, rather than being added twice. The cast throws ClassCastException for a PatchLink that
	  * does not also implement PatchLinkPvtIface.
	  */
	 public void addToPatchLinks(PatchLink newTarget)
    {
  
      if (newTarget == null) {throw new RuntimeException("New target is null, use Nullify instead");}
      Agency          myPubSourcePtrVar   = this;
      AgencyPvtIface  myPvtSourcePtrVar   = this;
      PatchLink       myPubTargetPtrVar   = newTarget;
   PatchLinkPvtIface myPvtTargetPtrVar   = (PatchLinkPvtIface)newTarget;
      

      boolean weAreInRepr = pvtMvValidateIsInReprPatchLinks(myPubTargetPtrVar);
      if (weAreInRepr) {throw new RuntimeException("Instance is already in association");}
          
      // If another agency holds the link, that agency drops it and the link's pointer is cleared
      // first, so the link is never listed under two agencies.
      Agency  myOldSourcePubIfacePtr = myPubTargetPtrVar.getAgency(); // get existing parent reference.
      if (myOldSourcePubIfacePtr != null)
      {
          AgencyPvtIface myOldSourcePvtIfacePtr = (AgencyPvtIface) myOldSourcePubIfacePtr;
          myOldSourcePvtIfacePtr.pvtRemoveFromPatchLinks(myPubTargetPtrVar);
          myPvtTargetPtrVar.pvtNullifyAgency();
      }


      // Adds to this set before setting the back-pointer, and both steps must run for the link to
      // show on both sides.
      myPvtSourcePtrVar.pvtAddToPatchLinks(myPubTargetPtrVar);
	
          myPvtTargetPtrVar.pvtSetAgency(myPubSourcePtrVar);

  } // end addToPatchLinks

    /**
     * Detaches a patch link held in this set. A null link, or one not in the set, throws. The link
     * object is kept, and its agency pointer ends up null.
     */
    public void removeFromPatchLinks(PatchLink targetToRemove)
    {
     
     if (targetToRemove == null) {throw new RuntimeException("Input is null, use Nullify instead of Set");}
      Agency myPubSourcePtrVar        = this;
            AgencyPvtIface myPvtSourcePtrVar       = this;
      PatchLink myPubTargetPtrVar        = targetToRemove;
      PatchLinkPvtIface myPvtTargetPtrVar        = (PatchLinkPvtIface)targetToRemove;

      boolean weAreInRepr = pvtMvValidateIsInReprPatchLinks(myPubTargetPtrVar);
      if (!weAreInRepr) {throw new RuntimeException("Instance not in association");}

          

          myPvtSourcePtrVar.pvtRemoveFromPatchLinks(myPubTargetPtrVar);
          // nullify parent reference.
         
            myPvtTargetPtrVar.pvtNullifyAgency();
   
	} // end removeFromPatchLinks

    
    public boolean pvtMvValidateIsInReprPatchLinks(PatchLink newTarget)
    {
        // Membership uses the set's contains, so it depends on the PatchLink's equals and
        // hashCode.
        return patchLinks.contains(newTarget);
    } // end pvtMvValidateIsInReprPatchLinks


    /**
     * Low-level add with no checks and no back-pointer update; adding the same link twice leaves
     * one entry because the field is a Set.
     */
    public void pvtAddToPatchLinks(PatchLink newTarget)
    {
        patchLinks.add(newTarget);
    } // end pvtAddToPatchLinks


    public void pvtRemoveFromPatchLinks(PatchLink targetToRemove)
    {
        patchLinks.remove(targetToRemove);
    } // end pvtRemoveFromPatchLinks


    public void setPatchLinks(Set newTarget)
    {
        // Replaces the set reference with the one passed in, held directly and not copied, without
        // touching any link's back-pointer.
        patchLinks  = newTarget;
    } // end setPatchLinks 
    

    public Set getConsoleOperators()
    {
        return new HashSet(consoleOperators);
    } // end getConsoleOperators()

	 
    /**
     * Builds a ConsoleOperatorImpl with the given id, shares this agency's session field with it,
     * adds it to consoleOperators and points it back at this agency. The id is passed through
     * unchecked.
     */
    public ConsoleOperator createConsoleOperatorInConsoleOperators(int id)
    {
	  
        ConsoleOperatorImpl myNewInstanceAsUwJClass = new ConsoleOperatorImpl();
        myNewInstanceAsUwJClass.setId(id);
        // Copies the session reference so the child works in the same session as this agency.
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;

        Agency myPubSourcePtrVar = this;
        AgencyPvtIface myPvtSourcePtrVar = this;

        ConsoleOperator myPubTargetPtrVar = myNewInstanceAsUwJClass;
        ConsoleOperatorPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;


       
        myPvtSourcePtrVar.pvtAddToConsoleOperators(myPubTargetPtrVar);
        
        myPvtTargetPtrVar.pvtSetAgency(myPubSourcePtrVar);

			
		return myNewInstanceAsUwJClass;
    }

	/**
	 * Hands deletion to the operator's own pvtDeleteChildOfAgency. This method does not itself
	 * remove the operator from consoleOperators.
	 */
	public void deleteFromConsoleOperators(ConsoleOperator myObjectToDelete)
    {
		ConsoleOperatorPvtIface myPvtTarget = (ConsoleOperatorPvtIface)myObjectToDelete;
		myPvtTarget.pvtDeleteChildOfAgency();

    }


    public boolean pvtMvValidateIsInReprConsoleOperators(ConsoleOperator newTarget)
    {
        return consoleOperators.contains(newTarget);
    } // end pvtMvValidateIsInReprConsoleOperators


    public void pvtAddToConsoleOperators(ConsoleOperator newTarget)
    {
        consoleOperators.add(newTarget);
    } // end pvtAddToConsoleOperators


    public void pvtRemoveFromConsoleOperators(ConsoleOperator targetToRemove)
    {
        consoleOperators.remove(targetToRemove);
    } // end pvtRemoveFromConsoleOperators


    /**
     * Swaps the set reference without updating the operators' agency pointers.
     */
    public void setConsoleOperators(Set newTarget)
    {
        consoleOperators  = newTarget;
    } // end setConsoleOperators 
    

    public Set getChannels()
    {
         return new HashSet(channels);
    } // end getChannels()

	 
    /**
     * Same steps as createConsoleOperatorInConsoleOperators, for a ChannelImpl: set the id, share
     * the session, add it to channels, then set its agency.
     */
    public Channel createChannelInChannels(int id)
    {
	  
        ChannelImpl myNewInstanceAsUwJClass = new ChannelImpl();
        myNewInstanceAsUwJClass.setId(id);
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;

        Agency myPubSourcePtrVar = this;
        AgencyPvtIface myPvtSourcePtrVar = this;

        Channel myPubTargetPtrVar = myNewInstanceAsUwJClass;
        ChannelPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;

       
        myPvtSourcePtrVar.pvtAddToChannels(myPubTargetPtrVar);
        
        myPvtTargetPtrVar.pvtSetAgency(myPubSourcePtrVar);

			
		return myNewInstanceAsUwJClass;
    }

	/**
	 * Delegates to the channel's pvtDeleteChildOfAgency; the channels set is not changed here.
	 */
	public void deleteFromChannels(Channel myObjectToDelete)
    {
		ChannelPvtIface myPvtTarget = (ChannelPvtIface)myObjectToDelete;
		myPvtTarget.pvtDeleteChildOfAgency();

    }


    public boolean pvtMvValidateIsInReprChannels(Channel newTarget)
    {
        return channels.contains(newTarget);
    } // end pvtMvValidateIsInReprChannels


    public void pvtAddToChannels(Channel newTarget)
    {
        channels.add(newTarget);
    } // end pvtAddToChannels


    public void pvtRemoveFromChannels(Channel targetToRemove)
    {
        channels.remove(targetToRemove);
    } // end pvtRemoveFromChannels


    public void setChannels(Set newTarget)
    {
        channels  = newTarget;
    } // end setChannels
	public Set getWorkstations()
    {
    	return new HashSet(workstations);
    } // end getWorkstations()

	 
    /**
     * A null interopGroup throws a bare RuntimeException before any object is made, so nothing is
     * added on failure. The group is set on the new IWSImpl before the IWS is added to
     * workstations and linked back to this agency.
     */
    public IWS createIWSInWorkstations(int id, InteropGroup  interopGroup)
    {
    	if(interopGroup==null) throw new RuntimeException();
	  
        IWSImpl myNewInstanceAsUwJClass = new IWSImpl();
        myNewInstanceAsUwJClass.setId(id);
        
        myNewInstanceAsUwJClass.setInteropGroup(interopGroup);
        
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;

        Agency myPubSourcePtrVar = this;
        AgencyPvtIface myPvtSourcePtrVar = this;

        IWS myPubTargetPtrVar = myNewInstanceAsUwJClass;
        IWSPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;

       
        myPvtSourcePtrVar.pvtAddToWorkstations(myPubTargetPtrVar);
        
        myPvtTargetPtrVar.pvtSetAgency(myPubSourcePtrVar);

			
		return myNewInstanceAsUwJClass;
    }

	/**
	 * Delegates to the workstation's pvtDeleteChildOfAgency, leaving the workstations set as it
	 * is.
	 */
	public void deleteFromWorkstations(IWS myObjectToDelete)
    {
		IWSPvtIface myPvtTarget = (IWSPvtIface)myObjectToDelete;
		myPvtTarget.pvtDeleteChildOfAgency();

    }


    public boolean pvtMvValidateIsInReprWorkstations(IWS newTarget)
    {
        return workstations.contains(newTarget);
    } // end pvtMvValidateIsInReprWorkstations


    public void pvtAddToWorkstations(IWS newTarget)
    {
        workstations.add(newTarget);
    } // end pvtAddToWorkstations


    public void pvtRemoveFromWorkstations(IWS targetToRemove)
    {
        workstations.remove(targetToRemove);
    } // end pvtRemoveFromWorkstations


    public void setWorkstations(Set newTarget)
    {
        workstations  = newTarget;
    } // end setWorkstations

	
	  public Set getInteropGroups()
    {
         return new HashSet(interopGroups);
    } // end getInteropGroups()

	 
    /**
     * Same create pattern for an InteropGroupImpl: id, session, add to interopGroups,
     * back-pointer.
     */
    public InteropGroup createInteropGroupInInteropGroups(int id)
    {
	  
        InteropGroupImpl myNewInstanceAsUwJClass = new InteropGroupImpl();
        myNewInstanceAsUwJClass.setId(id);
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;

        Agency myPubSourcePtrVar = this;
        AgencyPvtIface myPvtSourcePtrVar = this;

        InteropGroup myPubTargetPtrVar = myNewInstanceAsUwJClass;
        InteropGroupPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;

       
        myPvtSourcePtrVar.pvtAddToInteropGroups(myPubTargetPtrVar);
        
        myPvtTargetPtrVar.pvtSetAgency(myPubSourcePtrVar);

			
		return myNewInstanceAsUwJClass;
    }

	/**
	 * Delegates to the group's pvtDeleteChildOfAgency; interopGroups is not changed here.
	 */
	public void deleteFromInteropGroups(InteropGroup myObjectToDelete)
    {
		InteropGroupPvtIface myPvtTarget = (InteropGroupPvtIface)myObjectToDelete;
		myPvtTarget.pvtDeleteChildOfAgency();

    }


    public boolean pvtMvValidateIsInReprInteropGroups(InteropGroup newTarget)
    {
        return interopGroups.contains(newTarget);
    } // end pvtMvValidateIsInReprInteropGroups


    public void pvtAddToInteropGroups(InteropGroup newTarget)
    {
        interopGroups.add(newTarget);
    } // end pvtAddToInteropGroups


    public void pvtRemoveFromInteropGroups(InteropGroup targetToRemove)
    {
        interopGroups.remove(targetToRemove);
    } // end pvtRemoveFromInteropGroups


    public void setInteropGroups(Set newTarget)
    {
        interopGroups  = newTarget;
    } // end setInteropGroups


  public IMS getIms()
    {
        return ims;
    } // end getIms()


    /**
     * Moves this agency from its current IMS to newTarget, and throws when there is no current
     * parent. In order, it reads the old parent, clears the pointer, removes this agency from the
     * old IMS's agencies, then sets the new pointer and adds it to the new IMS's agencies.
     * Example: with this agency under A, setIms(B) leaves it out of A's set, in B's set, and
     * getIms() returns B.
     */
    public void setIms(IMS newTarget)
    {
        IMS myOldParent = this.getIms();
        if (myOldParent == null) {throw new RuntimeException("Child is not in association with a parent");}
        // Detach from the old parent
        Agency mySource = this;
        // The old parent is read before pvtNullifyIms clears the field; read afterwards it would
        // be null.
        IMSPvtIface pvtTargetIface = (IMSPvtIface)ims;
        pvtNullifyIms();
        pvtTargetIface.pvtRemoveFromAgencies(mySource);

        // Attach to the new parent
        pvtTargetIface = (IMSPvtIface)newTarget;
                
            pvtSetIms(newTarget);
            pvtTargetIface.pvtAddToAgencies(mySource);
    } // end setIms()


    /**
     * Sets only the pointer; the IMS's agencies set has to be updated separately.
     */
    public void pvtSetIms(IMS newTarget)
    {
        ims = newTarget;
    } // end pvtSetIms()

    public void pvtNullifyIms()
    {
        ims = (IMS)null;
    } // end pvtNullifyIms()

    /**
     * Entry point for the parent IMS when it deletes this agency; it forwards to deleteThis.
     */
    public void pvtDeleteChildOfIms()
    {
        deleteThis();
    } // end pvtDeleteChildOfIms()

    public void deleteThis()
    {
    } // end deleteThis()

	
	
} // end AgencyImpl
