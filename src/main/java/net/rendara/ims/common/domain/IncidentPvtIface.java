/*
 * Package-private half-updates for an incident's associations; each sets one side only, so the
 * caller must make the matching call on the other object.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
interface IncidentPvtIface extends net.rendara.ims.common.domain.SrnObjectPvtIface {

  public void pvtSetIms(net.rendara.ims.common.domain.IMS newTarget);

  public void pvtNullifyIms();

  public void pvtDeleteChildOfIms();

  public void pvtAddToPatches(net.rendara.ims.common.domain.Patch newTarget);

  public void pvtRemoveFromPatches(net.rendara.ims.common.domain.Patch targetToRemove);

  public void setPatches(java.util.Set newTarget);

  public void pvtSetOrginator(net.rendara.ims.common.domain.IWS newTarget);

  public void pvtNullifyOrginator();

}
