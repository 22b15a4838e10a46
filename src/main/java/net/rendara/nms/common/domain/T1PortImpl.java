package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class T1PortImpl extends InterfaceImpl implements T1Port, T1PortPvtIface
{
  T1Card	m_t1Card = (T1Card) null;
  Set		m_ds0s = new HashSet();


	//
	//	parent access
	//
  public T1Card getT1Card()
  {
	return m_t1Card;
  };

  /**
   * Moves the port to another card and throws RuntimeException if it has none yet. The old card is
   * updated first, so a null or non-T1CardPvtIface newTarget fails after the port has left the old
   * card.
   */
  public void setT1Card(T1Card newTarget)
  {
    T1Card myOldParent = getT1Card();

	// move this child from its current parent to the new one; only
	// allowed if it was associated with a parent before
	if (myOldParent != null)
	{
	  // call protected methods per interface to do replacement action
	  T1Port                      mySource = this;
	  // Taken before pvtNullifyT1Card clears m_t1Card.
	  T1CardPvtIface pvtTargetIface = (T1CardPvtIface) m_t1Card;

	  pvtNullifyT1Card();
	  pvtTargetIface.pvtRemoveFromT1Ports(mySource);

	  // replace parent in child
	  pvtTargetIface = (T1CardPvtIface) newTarget;
	  pvtSetT1Card(newTarget);
	  pvtTargetIface.pvtAddToT1Ports(mySource);	  
    } else {
      throw new RuntimeException("Child is not in association with a parent");
    }
  };

  public void pvtSetT1Card(T1Card newTarget)
  {
	m_t1Card = newTarget;
  };

  public void pvtNullifyT1Card()
  {
	m_t1Card = (T1Card) null;
  };

  /**
   * Only calls the empty deleteThis, so neither m_t1Card nor the card's port set changes.
   */
  public void pvtDeleteChildOfT1Card()
  {
	deleteThis();
  };



	//
	//	multi-valued relationship with creators per representation type
	//
  public Set getDs0s()
  {
    return new HashSet(m_ds0s);
  };

  public DS0 createDS0InDs0s(long id)
  {
	DS0Impl myNewInstanceAsUwJClass = new DS0Impl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	T1Port                      myPubSourcePtrVar = this;
	T1PortPvtIface 			myPvtSourcePtrVar = this;
	DS0                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	DS0PvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	// The DS0 side is set with pvtSetT1Port, in the same order the card uses when creating this
	// port.
	myPvtSourcePtrVar.pvtAddToDs0s(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetT1Port(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  /**
   * m_ds0s is not changed here; any removal is up to the DS0's pvtDeleteChildOfT1Port.
   */
  public void deleteFromDs0s(DS0 myObjectToDelete)
  {
	DS0PvtIface myPvtTarget =
		(DS0PvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfT1Port();
  };


  public boolean pvtMvValidateIsInReprDs0s(DS0 newTarget)
  {
    return m_ds0s.contains(newTarget);
  };

  public void pvtAddToDs0s(DS0 newTarget)
  {
	m_ds0s.add(newTarget);
  };	

  public void pvtRemoveFromDs0s(DS0 targetToRemove)
  {
	m_ds0s.remove(targetToRemove);
  };

  public void setDs0s(Set newTarget)
  {
	m_ds0s = newTarget;
  };

  /**
* Deletion hook; does nothing for this class.
*/
  public void deleteThis()
  {
  };
}
