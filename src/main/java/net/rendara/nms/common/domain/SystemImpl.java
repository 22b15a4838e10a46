/*
 * Models a system that has one Network parent and six child sets (RFSSs, user profiles, talk
 * groups, talk group links, subscribers and subscriber groups), and keeps both ends of each link
 * in step. The public creators build a child with the given id and this object's fMyBossSession,
 * record it here, then point it back here. The pvt methods, reached through SystemPvtIface, change
 * only one side of a link; setNetwork combines them to move this system between networks. Getters
 * hand out copies, so edits to a returned set never reach the relationship.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class SystemImpl extends SrnObjectImpl implements System, SystemPvtIface
{
  /**
   * Parent link; it stays null until pvtSetNetwork is called, and setNetwork refuses to run while
   * it is null.
   */
  Network	m_network = (Network) null;
  /**
   * Raw, untyped set of RFSS children; the five sets below follow the same add, remove, copy and
   * replace rules.
   */
  Set		m_rfsss = new HashSet();
  Set		m_userProfiles = new HashSet();
  Set		m_talkGroups = new HashSet();
  Set		m_talkGroupLinks = new HashSet();
  Set		m_subscribers = new HashSet();
  Set		m_subscriberGroups = new HashSet();


	//
	//	parent access
	//
  public Network getNetwork()
  {
	return m_network;
  };

  /**
   * Moves this system from its current network to newTarget by detaching both sides of the old
   * link and then attaching both sides of the new one; a system with no current network gets a
   * RuntimeException instead of being attached.
   */
  public void setNetwork(Network newTarget)
  {
    Network myOldParent = getNetwork();

	// move this child from its current parent to the new one; only
	// allowed if it was associated with a parent before
	if (myOldParent != null)
	{
	  // call protected methods per interface to do replacement action
	  System                      mySource = this;
	  // The old parent is captured before pvtNullifyNetwork clears m_network; taken afterwards it
	  // would be null, leaving nothing to remove this system from.
	  NetworkPvtIface pvtTargetIface = (NetworkPvtIface) m_network;

	  pvtNullifyNetwork();
	  // Drops this system from the old network's set, so the old parent no longer lists a child
	  // whose parent field has been cleared.
	  pvtTargetIface.pvtRemoveFromSystems(mySource);

	  // replace parent in child
	  pvtTargetIface = (NetworkPvtIface) newTarget;
	  // The back-pointer is set before the new network adds this system, so both sides agree once
	  // the call returns; newTarget must implement NetworkPvtIface or the cast just above throws
	  // ClassCastException.
	  pvtSetNetwork(newTarget);
	  pvtTargetIface.pvtAddToSystems(mySource);	  
    } else {
      throw new RuntimeException("Child is not in association with a parent");
    }
  };

  /**
   * Changes only this side of the link; the network's system set must be updated separately, as
   * setNetwork does with pvtAddToSystems.
   */
  public void pvtSetNetwork(Network newTarget)
  {
	m_network = newTarget;
  };

  public void pvtNullifyNetwork()
  {
	m_network = (Network) null;
  };

  /**
   * Only runs deleteThis, which is empty here, so m_network and every child set keep their
   * contents.
   */
  public void pvtDeleteChildOfNetwork()
  {
	deleteThis();
  };



	//
	//	multi-valued relationship with creators per representation type
	//
  public Set getRfsss()
  {
    // Snapshot copy: adding to or removing from the result leaves m_rfsss unchanged, and later
    // changes to m_rfsss do not show in it.
    return new HashSet(m_rfsss);
  };

  /**
   * Creates an RFSS with the given id and links it both ways; nothing checks that the id is
   * unused, and each creator below repeats this pattern.
   */
  public RFSS createRFSSInRfsss(long id)
  {
	RFSSImpl myNewInstanceAsUwJClass = new RFSSImpl();
	myNewInstanceAsUwJClass.setId(id);
	// The child takes this system's fMyBossSession reference, so both refer to the same session
	// object.
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	RFSS                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	RFSSPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	// The child is added to m_rfsss first and then given its back-pointer through pvtSetSystem;
	// after both calls getRfsss includes it and its system link is this object.
	myPvtSourcePtrVar.pvtAddToRfsss(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  /**
   * Deletion is handed to the child's pvtDeleteChildOfSystem; m_rfsss itself is not touched here,
   * so whether the child leaves the set depends on that call, and an argument that is not an
   * RFSSPvtIface throws ClassCastException.
   */
  public void deleteFromRfsss(RFSS myObjectToDelete)
  {
	RFSSPvtIface myPvtTarget =
		(RFSSPvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfSystem();
  };


  /**
   * Tests the live set rather than a copy, using the children's equals and hashCode as every
   * HashSet lookup here does.
   */
  public boolean pvtMvValidateIsInReprRfsss(RFSS newTarget)
  {
    return m_rfsss.contains(newTarget);
  };

  public void pvtAddToRfsss(RFSS newTarget)
  {
	m_rfsss.add(newTarget);
  };	

  public void pvtRemoveFromRfsss(RFSS targetToRemove)
  {
	m_rfsss.remove(targetToRemove);
  };

  public void setRfsss(Set newTarget)
  {
	// Stores the given set itself rather than a copy, so the caller and this object share it
	// afterwards; getRfsss still returns copies of whatever set is stored.
	m_rfsss = newTarget;
  };


  public Set getUserProfiles()
  {
    return new HashSet(m_userProfiles);
  };

  public UserProfile createUserProfileInUserProfiles(long id)
  {
	UserProfileImpl myNewInstanceAsUwJClass = new UserProfileImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	UserProfile                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	UserProfilePvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	// Same two-step connect as for RFSSs: add to m_userProfiles, then set the child's system link.
	myPvtSourcePtrVar.pvtAddToUserProfiles(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  public void deleteFromUserProfiles(UserProfile myObjectToDelete)
  {
	UserProfilePvtIface myPvtTarget =
		(UserProfilePvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfSystem();
  };


  public boolean pvtMvValidateIsInReprUserProfiles(UserProfile newTarget)
  {
    return m_userProfiles.contains(newTarget);
  };

  public void pvtAddToUserProfiles(UserProfile newTarget)
  {
	m_userProfiles.add(newTarget);
  };	

  public void pvtRemoveFromUserProfiles(UserProfile targetToRemove)
  {
	m_userProfiles.remove(targetToRemove);
  };

  public void setUserProfiles(Set newTarget)
  {
	m_userProfiles = newTarget;
  };

  public Set getTalkGroups()
  {
    return new HashSet(m_talkGroups);
  };

  public TalkGroup createTalkGroupInTalkGroups(long id)
  {
	TalkGroupImpl myNewInstanceAsUwJClass = new TalkGroupImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	TalkGroup                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	TalkGroupPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	myPvtSourcePtrVar.pvtAddToTalkGroups(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  public void deleteFromTalkGroups(TalkGroup myObjectToDelete)
  {
	TalkGroupPvtIface myPvtTarget =
		(TalkGroupPvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfSystem();
  };


  public boolean pvtMvValidateIsInReprTalkGroups(TalkGroup newTarget)
  {
    return m_talkGroups.contains(newTarget);
  };

  public void pvtAddToTalkGroups(TalkGroup newTarget)
  {
	m_talkGroups.add(newTarget);
  };	

  public void pvtRemoveFromTalkGroups(TalkGroup targetToRemove)
  {
	m_talkGroups.remove(targetToRemove);
  };

  public void setTalkGroups(Set newTarget)
  {
	m_talkGroups = newTarget;
  };


  public Set getTalkGroupLinks()
  {
    return new HashSet(m_talkGroupLinks);
  };

  /**
   * Builds the SubscriberTGLinkImpl kind of talk group link; it goes into the same
   * m_talkGroupLinks set as the kind made by the next creator, so getTalkGroupLinks returns both
   * kinds together.
   */
  public TalkGroupLink createSubscriberTGLinkInTalkGroupLinks(long id)
  {
	SubscriberTGLinkImpl myNewInstanceAsUwJClass = new SubscriberTGLinkImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	TalkGroupLink                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	TalkGroupLinkPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	myPvtSourcePtrVar.pvtAddToTalkGroupLinks(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  /**
   * Second creator for the same link set, differing only in building a SubscriberGroupTGLinksImpl;
   * both set the back-pointer through TalkGroupLinkPvtIface.
   */
  public TalkGroupLink createSubscriberGroupTGLinksInTalkGroupLinks(long id)
  {
	SubscriberGroupTGLinksImpl myNewInstanceAsUwJClass = new SubscriberGroupTGLinksImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	TalkGroupLink                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	TalkGroupLinkPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	myPvtSourcePtrVar.pvtAddToTalkGroupLinks(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  /**
   * One delete method serves both link kinds, since it needs only TalkGroupLinkPvtIface.
   */
  public void deleteFromTalkGroupLinks(TalkGroupLink myObjectToDelete)
  {
	TalkGroupLinkPvtIface myPvtTarget =
		(TalkGroupLinkPvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfSystem();
  };


  public boolean pvtMvValidateIsInReprTalkGroupLinks(TalkGroupLink newTarget)
  {
    return m_talkGroupLinks.contains(newTarget);
  };

  public void pvtAddToTalkGroupLinks(TalkGroupLink newTarget)
  {
	m_talkGroupLinks.add(newTarget);
  };	

  public void pvtRemoveFromTalkGroupLinks(TalkGroupLink targetToRemove)
  {
	m_talkGroupLinks.remove(targetToRemove);
  };

  public void setTalkGroupLinks(Set newTarget)
  {
	m_talkGroupLinks = newTarget;
  };

  public Set getSubscribers()
  {
    return new HashSet(m_subscribers);
  };

  public Subscriber createSubscriberInSubscribers(long id)
  {
	SubscriberImpl myNewInstanceAsUwJClass = new SubscriberImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	Subscriber                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	SubscriberPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	myPvtSourcePtrVar.pvtAddToSubscribers(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  public void deleteFromSubscribers(Subscriber myObjectToDelete)
  {
	SubscriberPvtIface myPvtTarget =
		(SubscriberPvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfSystem();
  };


  public boolean pvtMvValidateIsInReprSubscribers(Subscriber newTarget)
  {
    return m_subscribers.contains(newTarget);
  };

  public void pvtAddToSubscribers(Subscriber newTarget)
  {
	m_subscribers.add(newTarget);
  };	

  public void pvtRemoveFromSubscribers(Subscriber targetToRemove)
  {
	m_subscribers.remove(targetToRemove);
  };

  public void setSubscribers(Set newTarget)
  {
	m_subscribers = newTarget;
  };

  public Set getSubscriberGroups()
  {
    return new HashSet(m_subscriberGroups);
  };

  public SubscriberGroup createSubscriberGroupInSubscriberGroups(long id)
  {
	SubscriberGroupImpl myNewInstanceAsUwJClass = new SubscriberGroupImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	System                      myPubSourcePtrVar = this;
	SystemPvtIface 			myPvtSourcePtrVar = this;
	SubscriberGroup                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	SubscriberGroupPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	myPvtSourcePtrVar.pvtAddToSubscriberGroups(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetSystem(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  public void deleteFromSubscriberGroups(SubscriberGroup myObjectToDelete)
  {
	SubscriberGroupPvtIface myPvtTarget =
		(SubscriberGroupPvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfSystem();
  };


  public boolean pvtMvValidateIsInReprSubscriberGroups(SubscriberGroup newTarget)
  {
    return m_subscriberGroups.contains(newTarget);
  };

  public void pvtAddToSubscriberGroups(SubscriberGroup newTarget)
  {
	m_subscriberGroups.add(newTarget);
  };	

  public void pvtRemoveFromSubscriberGroups(SubscriberGroup targetToRemove)
  {
	m_subscriberGroups.remove(targetToRemove);
  };

  /**
   * Replaces the whole set; children in the old set keep their system back-pointers, since none of
   * them is changed here.
   */
  public void setSubscriberGroups(Set newTarget)
  {
	m_subscriberGroups = newTarget;
  };

  /**
   * Empty deletion hook reached from pvtDeleteChildOfNetwork; it neither clears m_network nor
   * touches the child sets.
   */
  public void deleteThis()
  {
  };
}
