/*
 * Package-private operations that change only this link's side of its Patch and Agency
 * associations.
 */
package net.rendara.ims.common.domain;

interface PatchLinkPvtIface extends net.rendara.ims.common.domain.SrnObjectPvtIface
{
  public void pvtSetPatch(net.rendara.ims.common.domain.Patch newTarget);
  public void pvtNullifyPatch();
  public void pvtDeleteChildOfPatch();
  public void pvtSetAgency(net.rendara.ims.common.domain.Agency newTarget);
  public void pvtNullifyAgency();
}
