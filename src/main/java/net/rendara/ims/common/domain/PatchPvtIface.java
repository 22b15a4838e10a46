/*
 * Package-private Patch operations used to keep associations in step. They add or remove single
 * entries in its patch-link and channel collections, or replace those sets whole. They also set,
 * clear or delete through its incident link.
 */
package net.rendara.ims.common.domain;

interface PatchPvtIface extends net.rendara.ims.common.domain.SrnObjectPvtIface
{
  public void pvtAddToPatchLinks(net.rendara.ims.common.domain.PatchLink newTarget);
  public void pvtRemoveFromPatchLinks(net.rendara.ims.common.domain.PatchLink targetToRemove);
  public void setPatchLinks(java.util.Set patchLinks);
  public void pvtAddToChannels(net.rendara.ims.common.domain.Channel newTarget);
  public void pvtRemoveFromChannels(net.rendara.ims.common.domain.Channel targetToRemove);
  public void setChannels(java.util.Set channels);
  public void pvtSetIncident(net.rendara.ims.common.domain.Incident newTarget);
  public void pvtNullifyIncident();
  public void pvtDeleteChildOfIncident();
}
