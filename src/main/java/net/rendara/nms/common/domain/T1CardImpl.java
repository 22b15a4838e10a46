/*
 * Implements T1Card with one child set of T1 ports. The creator builds a T1PortImpl with the given
 * id and session, adds it to m_t1Ports and then sets its card back-pointer; getT1Ports returns a
 * copy. Deletion is handed to the port's pvtDeleteChildOfT1Card.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class T1CardImpl extends CPCICardImpl implements T1Card, T1CardPvtIface
{
  Set		m_t1Ports = new HashSet();


  public Set getT1Ports()
  {
    return new HashSet(m_t1Ports);
  };

  public T1Port createT1PortInT1Ports(long id)
  {
	T1PortImpl myNewInstanceAsUwJClass = new T1PortImpl();
	myNewInstanceAsUwJClass.setId(id);
	myNewInstanceAsUwJClass.fMyBossSession = fMyBossSession;

	// call protected methods per interface to do connect
	T1Card                      myPubSourcePtrVar = this;
	T1CardPvtIface 			myPvtSourcePtrVar = this;
	T1Port                        myPubTargetPtrVar = myNewInstanceAsUwJClass;
	T1PortPvtIface  myPvtTargetPtrVar =
		myNewInstanceAsUwJClass;

	myPvtSourcePtrVar.pvtAddToT1Ports(myPubTargetPtrVar);
	myPvtTargetPtrVar.pvtSetT1Card(myPubSourcePtrVar); 

	return myNewInstanceAsUwJClass;
  };


  /**
   * m_t1Ports is not changed here; any removal is left to the port's pvtDeleteChildOfT1Card.
   */
  public void deleteFromT1Ports(T1Port myObjectToDelete)
  {
	T1PortPvtIface myPvtTarget =
		(T1PortPvtIface) myObjectToDelete;
		
	// call protected method
	myPvtTarget.pvtDeleteChildOfT1Card();
  };


  public boolean pvtMvValidateIsInReprT1Ports(T1Port newTarget)
  {
    return m_t1Ports.contains(newTarget);
  };

  public void pvtAddToT1Ports(T1Port newTarget)
  {
	m_t1Ports.add(newTarget);
  };	

  public void pvtRemoveFromT1Ports(T1Port targetToRemove)
  {
	m_t1Ports.remove(targetToRemove);
  };

  public void setT1Ports(Set newTarget)
  {
	m_t1Ports = newTarget;
  };

  /**
* Deletion hook; does nothing for this class.
*/
  public void deleteThis()
  {
  };
}
