/*
 * Implements an RFSS that holds one parent system and a set of child sites, and keeps both ends of
 * each link in step. The create methods build a site, copy this object's session into it, add it
 * to m_sites and point it back here. setSystem moves this object between systems by detaching it
 * from the old one first. The pvt methods change only one side of a link, and the partner class
 * calls them while it rewires an association.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class RFSSImpl extends SrnObjectImpl
  implements RFSS, RFSSPvtIface {

  /**
   * Starts null, and setSystem throws until pvtSetSystem has first linked this object to a system.
   */
  System m_system = (System) null;

  Set m_sites = new HashSet();


  public System getSystem() {
    return m_system;
  }

  /**
   * Moves this child from its current parent system to newTarget.
   * Fails if this child has no parent yet.
   */
  public void setSystem(System newTarget) {
    System myOldParent = getSystem();
    if (myOldParent == null) {
      throw new RuntimeException("Child is not in association with a parent");
    }

    RFSS mySource = this;
    // The old system is read before pvtNullifySystem clears m_system; a cast made afterwards would
    // yield null, and the old system could no longer be told to drop this object.
    SystemPvtIface pvtTargetIface = (SystemPvtIface) m_system;
    pvtNullifySystem();
    pvtTargetIface.pvtRemoveFromRfsss(mySource);
    pvtTargetIface = (SystemPvtIface) newTarget;

    pvtSetSystem(newTarget);
    pvtTargetIface.pvtAddToRfsss(mySource);

  }

  public void pvtSetSystem(System newTarget) {
    m_system = newTarget;
  }
  public void pvtNullifySystem() {
    m_system = (System) null;
  }
  public void pvtDeleteChildOfSystem() {
    deleteThis();
  }


  /**
   * Returns a copy of the sites set.
   */
  public Set getSites() {
    // Changing the returned set does not change the association; callers must use the create and
    // delete methods instead.
    return new HashSet(m_sites);
  }

  /**
   * Creates a site and links it to this RFSS in both directions.
   */
  public Site createSiteInSites(long id) {
    SiteImpl myNewInstanceAsUwJClass = new SiteImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;

    RFSS myPubSourcePtrVar = this;
    RFSSPvtIface myPvtSourcePtrVar = this;
    Site myPubTargetPtrVar = myNewInstanceAsUwJClass;
    SitePvtIface myPvtTargetPtrVar = (SitePvtIface) myNewInstanceAsUwJClass;

    // The site goes into this set first and then gets its back pointer, so getSites and the site's
    // getRfss agree when the method returns. No check rejects a repeated id.
    myPvtSourcePtrVar.pvtAddToSites(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetRfss(myPubSourcePtrVar);
    return myNewInstanceAsUwJClass;
  }


  /**
   * Creates a central switch site and links it to this RFSS in both directions.
   */
  public Site createCentralSwitchSiteInSites(long id) {
    CentralSwitchSiteImpl myNewInstanceAsUwJClass = new CentralSwitchSiteImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
    RFSS myPubSourcePtrVar = this;
    RFSSPvtIface myPvtSourcePtrVar = this;
    Site myPubTargetPtrVar = myNewInstanceAsUwJClass;
    SitePvtIface myPvtTargetPtrVar = (SitePvtIface) myNewInstanceAsUwJClass;
    myPvtSourcePtrVar.pvtAddToSites(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetRfss(myPubSourcePtrVar);
    return myNewInstanceAsUwJClass;
  }

  /**
   * Hands the deletion to the site's pvtDeleteChildOfRfss; this method changes no field of its
   * own.
   */
  public void deleteFromSites(Site myObjectToDelete) {
    SitePvtIface myPvtTarget = (SitePvtIface) myObjectToDelete;
    myPvtTarget.pvtDeleteChildOfRfss();
  }


  public boolean pvtMvValidateIsInReprSites(Site newTarget) {
    return m_sites.contains(newTarget);
  }
  public void pvtAddToSites(Site newTarget) {
    m_sites.add(newTarget);
  }
  public void pvtRemoveFromSites(Site targetToRemove) {
    m_sites.remove(targetToRemove);
  }
  public void setSites(Set newTarget) {
    m_sites = newTarget;
  }


  public void deleteThis() {
  }

}
