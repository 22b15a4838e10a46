/*
 * Links one Patch and one Agency and keeps each association in step on both sides. The public
 * setters change this object's field through its own pvt methods. They then call the old target's
 * private interface to remove this link and the new target's private interface to add it. The pvt
 * methods change only this side's field, so package code can use them when it manages the target's
 * collection itself. deleteThis is empty, so pvtDeleteChildOfPatch has no effect here.
 */
package net.rendara.ims.common.domain;

public class PatchLinkImpl extends SrnObjectImpl implements PatchLink, PatchLinkPvtIface
{
  net.rendara.ims.common.domain.Patch patch = null;
  net.rendara.ims.common.domain.Agency agency = null;
  public PatchLinkImpl()
  {
    super();
  }
  public void deleteThis()
  {
  }
  public net.rendara.ims.common.domain.Patch getPatch()
  {
    return patch;
  }
  /**
   * Re-parenting only: with no current patch this throws instead of linking. A null newTarget is
   * not rejected up front; it reaches the add call and throws NullPointerException there.
   */
  public void setPatch(net.rendara.ims.common.domain.Patch newTarget)
  {
    net.rendara.ims.common.domain.Patch myOldParent = getPatch();
    if (myOldParent==null)
    {
      throw new RuntimeException("Child is not in association with a parent");
    }
    net.rendara.ims.common.domain.PatchLink mySource = this;
    net.rendara.ims.common.domain.PatchPvtIface pvtTargetIface = (net.rendara.ims.common.domain.PatchPvtIface)patch;
    // The field is cleared before the old patch drops this link from its collection, and set only
    // after that removal.
    pvtNullifyPatch();
    pvtTargetIface.pvtRemoveFromPatchLinks(mySource);
    pvtTargetIface = (net.rendara.ims.common.domain.PatchPvtIface)newTarget;
    pvtSetPatch(newTarget);
    pvtTargetIface.pvtAddToPatchLinks(mySource);
  }
  public void pvtSetPatch(net.rendara.ims.common.domain.Patch newTarget)
  {
    patch = newTarget;
  }
  public void pvtNullifyPatch()
  {
    patch = null;
  }
  public void pvtDeleteChildOfPatch()
  {
    deleteThis();
  }
  public net.rendara.ims.common.domain.Agency getAgency()
  {
    return agency;
  }
  /**
   * Unlike setPatch, this accepts a link with no agency yet, which skips the removal and just sets
   * and adds. The Agency passed in must also implement AgencyPvtIface, or the cast throws
   * ClassCastException.
   */
  public void setAgency(net.rendara.ims.common.domain.Agency newTarget)
  {
    if (newTarget==null)
    {
      throw new RuntimeException("Reference to instance is null");
    }
    net.rendara.ims.common.domain.PatchLink myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.PatchLinkPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.Agency myPubTargetPtrVar = newTarget;
    net.rendara.ims.common.domain.AgencyPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.AgencyPvtIface)newTarget;
    net.rendara.ims.common.domain.Agency myOldTargetIface = getAgency();
    if (myOldTargetIface!=null)
    {
      net.rendara.ims.common.domain.AgencyPvtIface myOldTargetPvtIface = (net.rendara.ims.common.domain.AgencyPvtIface)myOldTargetIface;
      myPvtSourcePtrVar.pvtNullifyAgency();
      myOldTargetPvtIface.pvtRemoveFromPatchLinks(myPubSourcePtrVar);
    }
    myPvtSourcePtrVar.pvtSetAgency(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtAddToPatchLinks(myPubSourcePtrVar);
  }
  public void pvtSetAgency(net.rendara.ims.common.domain.Agency newTarget)
  {
    agency = newTarget;
  }
  public void pvtNullifyAgency()
  {
    agency = null;
  }
}
