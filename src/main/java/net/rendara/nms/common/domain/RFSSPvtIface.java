/*
 * One-sided, package-private operations on an RFSS's links; SiteImpl.setRfss calls them to move a
 * site without running the public checks.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface RFSSPvtIface extends SrnObjectPvtIface {

  public void pvtSetSystem(System newTarget);
  public void pvtNullifySystem();
  public void pvtDeleteChildOfSystem();


  public void pvtAddToSites(Site newTarget);
  public void pvtRemoveFromSites(Site targetToRemove);
  public void setSites(Set newTarget);

}
