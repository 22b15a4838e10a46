/*
 * Package-private one-sided updates for a group's links, agency and workstations, called in pairs
 * by the public methods on both ends.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
interface InteropGroupPvtIface extends net.rendara.ims.common.domain.SrnObjectPvtIface {

  public void pvtAddToInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink newTarget);

  public void pvtRemoveFromInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink targetToRemove);

  /**
   * Replaces the set reference without checks or back-reference updates.
   */
  public void setInteropGroupLinks(java.util.Set newTarget);

  public void pvtSetAgency(net.rendara.ims.common.domain.Agency newTarget);

  public void pvtNullifyAgency();

  public void pvtDeleteChildOfAgency();

  public void pvtAddToWorkstations(net.rendara.ims.common.domain.IWS newTarget);

  public void pvtRemoveFromWorkstations(net.rendara.ims.common.domain.IWS targetToRemove);

  /**
   * Replaces the set reference without checks or back-reference updates.
   */
  public void setWorkstations(java.util.Set newTarget);

}
