/*
 * Implements a site that holds one parent RFSS and a set of CPCI shelves, following the same
 * pattern as RFSSImpl one level down. createCPCIShelfInCpciShelves adds a new shelf to
 * m_cpciShelves and sets its back pointer. setRfss moves this site by taking it out of the old
 * RFSS's sites before adding it to the new one's.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class SiteImpl extends SrnObjectImpl
  implements Site, SitePvtIface {


  /**
   * RFSSImpl's create methods set this through pvtSetRfss; while it is null, setRfss throws.
   */
  RFSS m_rfss = (RFSS) null;

  Set m_cpciShelves = new HashSet();


  public RFSS getRfss() {
    return m_rfss;
  }

  /**
   * Moves this child from its current parent RFSS to newTarget.
   * Fails if this child has no parent yet.
   */
  public void setRfss(RFSS newTarget) {
    RFSS myOldParent = getRfss();
    if (myOldParent == null) {
      throw new RuntimeException("Child is not in association with a parent");
    }

    Site mySource = this;
    // Read before pvtNullifyRfss clears m_rfss; afterwards the old RFSS could not be reached and
    // would keep this site in its set.
    RFSSPvtIface pvtTargetIface = (RFSSPvtIface) m_rfss;
    pvtNullifyRfss();
    pvtTargetIface.pvtRemoveFromSites(mySource);
    pvtTargetIface = (RFSSPvtIface) newTarget;

    // For example, moving a site from RFSS A to B leaves A.getSites() without it, B.getSites()
    // with it, and getRfss() returning B.
    pvtSetRfss(newTarget);
    pvtTargetIface.pvtAddToSites(mySource);

  }

  public void pvtSetRfss(RFSS newTarget) {
    m_rfss = newTarget;
  }
  public void pvtNullifyRfss() {
    m_rfss = (RFSS) null;
  }
  public void pvtDeleteChildOfRfss() {
    deleteThis();
  }


  /**
   * Returns a copy of the shelves set.
   */
  public Set getCpciShelves() {
    return new HashSet(m_cpciShelves);
  }

  /**
   * Creates a CPCI shelf and links it to this site in both directions.
   */
  public CPCIShelf createCPCIShelfInCpciShelves(long id) {
    CPCIShelfImpl myNewInstanceAsUwJClass = new CPCIShelfImpl();
    myNewInstanceAsUwJClass.setId(id);
    // The shelf shares this site's session, which the site in turn took from the RFSS that created
    // it.
    myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;

    Site myPubSourcePtrVar = this;
    SitePvtIface myPvtSourcePtrVar = this;
    CPCIShelf myPubTargetPtrVar = myNewInstanceAsUwJClass;
    CPCIShelfPvtIface myPvtTargetPtrVar = (CPCIShelfPvtIface) myNewInstanceAsUwJClass;

    myPvtSourcePtrVar.pvtAddToCpciShelves(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetSite(myPubSourcePtrVar);
    return myNewInstanceAsUwJClass;
  }


  public void deleteFromCpciShelves(CPCIShelf myObjectToDelete) {
    CPCIShelfPvtIface myPvtTarget = (CPCIShelfPvtIface) myObjectToDelete;
    myPvtTarget.pvtDeleteChildOfSite();
  }


  public boolean pvtMvValidateIsInReprCpciShelves(CPCIShelf newTarget) {
    return m_cpciShelves.contains(newTarget);
  }
  public void pvtAddToCpciShelves(CPCIShelf newTarget) {
    m_cpciShelves.add(newTarget);
  }
  public void pvtRemoveFromCpciShelves(CPCIShelf targetToRemove) {
    m_cpciShelves.remove(targetToRemove);
  }
  public void setCpciShelves(Set newTarget) {
    m_cpciShelves = newTarget;
  }


  public void deleteThis() {
  }

}
