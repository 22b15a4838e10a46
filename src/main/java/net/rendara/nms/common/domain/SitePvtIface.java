/*
 * One-sided, package-private operations on a site's links; RFSSImpl's create methods call
 * pvtSetRfss after they add the site to their own set.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface SitePvtIface extends SrnObjectPvtIface {

  public void pvtSetRfss(RFSS newTarget);
  public void pvtNullifyRfss();
  public void pvtDeleteChildOfRfss();


  public void pvtAddToCpciShelves(CPCIShelf newTarget);
  public void pvtRemoveFromCpciShelves(CPCIShelf targetToRemove);
  public void setCpciShelves(Set newTarget);

}
