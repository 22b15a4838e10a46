/*
 * Implements an incident that belongs to one IMS parent, owns a set of patches and refers to one
 * originating IWS. Each public association change updates both ends: it edits this object's field
 * through its own pvt methods, then calls the matching pvt method on the other object, which edits
 * only that side. The pvt methods do no checks, so they must be called in pairs.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public class IncidentImpl extends net.rendara.ims.common.domain.SrnObjectImpl implements net.rendara.ims.common.domain.Incident,
  net.rendara.ims.common.domain.IncidentPvtIface {

  String alias;

  int relPosition;

  /**
   * Parent IMS; stays null until an IMS calls pvtSetIms, and setIms throws while it is null.
   */
  net.rendara.ims.common.domain.IMS ims = (net.rendara.ims.common.domain.IMS) null;

  /**
   * Owned patches in a HashSet, so membership rests on the patches' equals and hashCode.
   */
  java.util.Set patches = new java.util.HashSet();

  net.rendara.ims.common.domain.IWS orginator = (net.rendara.ims.common.domain.IWS) null;

  // Class constructor 
  public IncidentImpl() {
  }

  public java.lang.String getAlias() {
    return this.alias;
  }

  public void setAlias(java.lang.String newValue) {
    this.alias = newValue;
  }

  public int getRelPosition() {
    return this.relPosition;
  }

  public void setRelPosition(int newValue) {
    this.relPosition = newValue;
  }

  public net.rendara.ims.common.domain.IMS getIms() {
    return this.ims;
  }

  /**
   * Moves this incident from its current IMS to newTarget, and throws if there is no current
   * parent. Order: clear the field, drop this from the old IMS's incidents, set newTarget, add
   * this to its incidents. newTarget must be a non-null IMSPvtIface, because the last call runs on
   * it after the old link is gone.
   */
  public void setIms(net.rendara.ims.common.domain.IMS newTarget) {
    net.rendara.ims.common.domain.IMS myOldParent = getIms();
    if (myOldParent == null) {
      throw new java.lang.RuntimeException("Child is not in association with a parent");
    }
    net.rendara.ims.common.domain.Incident mySource = this;
    // The old parent is captured before pvtNullifyIms clears this.ims, or the removal below could
    // not reach it.
    net.rendara.ims.common.domain.IMSPvtIface pvtTargetIface = (net.rendara.ims.common.domain.IMSPvtIface) this.ims;
    pvtNullifyIms();
    pvtTargetIface.pvtRemoveFromIncidents(mySource);
    pvtTargetIface = (net.rendara.ims.common.domain.IMSPvtIface) newTarget;
    pvtSetIms(newTarget);
    pvtTargetIface.pvtAddToIncidents(mySource);
  }

  public void pvtSetIms(net.rendara.ims.common.domain.IMS newTarget) {
    this.ims = newTarget;
  }

  public void pvtNullifyIms() {
    this.ims = (net.rendara.ims.common.domain.IMS) null;
  }

  public void pvtDeleteChildOfIms() {
    deleteThis();
  }

  /**
   * Returns a copy, so editing the result leaves the association unchanged.
   */
  public java.util.Set getPatches() {
    return new java.util.HashSet(this.patches);
  }

  /**
   * Builds a PatchImpl with this id and this incident's fMyBossSession, then links both ways: the
   * set gains the patch and the patch's incident becomes this. No check is made that the id is
   * unique.
   */
  public net.rendara.ims.common.domain.Patch createPatchInPatches(int id) {
    net.rendara.ims.common.domain.PatchImpl myNewInstanceAsUwJClass = new net.rendara.ims.common.domain.PatchImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
    net.rendara.ims.common.domain.Incident myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.IncidentPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.Patch myPubTargetPtrVar = myNewInstanceAsUwJClass;
    net.rendara.ims.common.domain.PatchPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
    myPvtSourcePtrVar.pvtAddToPatches(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetIncident(myPubSourcePtrVar);
    return myNewInstanceAsUwJClass;
  }

  /**
   * Hands deletion to the patch's pvtDeleteChildOfIncident; the patches set is not changed here.
   */
  public void deleteFromPatches(net.rendara.ims.common.domain.Patch myObjectToDelete) {
    net.rendara.ims.common.domain.PatchPvtIface myPvtTarget = (net.rendara.ims.common.domain.PatchPvtIface) myObjectToDelete;
    myPvtTarget.pvtDeleteChildOfIncident();
  }

  public boolean pvtMvValidateIsInReprPatches(net.rendara.ims.common.domain.Patch newTarget) {
    return this.patches.contains(newTarget);
  }

  public void pvtAddToPatches(net.rendara.ims.common.domain.Patch newTarget) {
    this.patches.add(newTarget);
  }

  public void pvtRemoveFromPatches(net.rendara.ims.common.domain.Patch targetToRemove) {
    this.patches.remove(targetToRemove);
  }

  /**
   * Swaps in the given set without copying it and without touching any patch's incident field.
   */
  public void setPatches(java.util.Set newTarget) {
    this.patches = newTarget;
  }

  public net.rendara.ims.common.domain.IWS getOrginator() {
    return this.orginator;
  }

  /**
   * Null is rejected before any change. An existing originator is unlinked first, then the new one
   * is set and gains this in its incidents; passing the current originator removes and re-adds it.
   */
  public void setOrginator(net.rendara.ims.common.domain.IWS newTarget) {
    if (newTarget == null) {
      throw new java.lang.RuntimeException("Reference to instance is null");
    }
    net.rendara.ims.common.domain.Incident myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.IncidentPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.IWS myPubTargetPtrVar = newTarget;
    // The cast runs before any state change, so a target without IWSPvtIface fails with
    // ClassCastException and leaves the old link intact.
    net.rendara.ims.common.domain.IWSPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.IWSPvtIface) newTarget;
    net.rendara.ims.common.domain.IWS myOldTargetIface = getOrginator();
    if (myOldTargetIface != null) {
      net.rendara.ims.common.domain.IWSPvtIface myOldTargetPvtIface = (net.rendara.ims.common.domain.IWSPvtIface) myOldTargetIface;
      myPvtSourcePtrVar.pvtNullifyOrginator();
      myOldTargetPvtIface.pvtRemoveFromIncidents(myPubSourcePtrVar);
    }
    myPvtSourcePtrVar.pvtSetOrginator(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtAddToIncidents(myPubSourcePtrVar);
  }

  /**
   * Does nothing when there is no originator; otherwise it clears the field and removes this from
   * the old IWS's incidents.
   */
  public void nullifyOrginator() {
    net.rendara.ims.common.domain.IWS myOldPubTargetIface = getOrginator();
    if (myOldPubTargetIface == null) {
      return;
    }
    net.rendara.ims.common.domain.IWSPvtIface myOldTargetPvtIface = (net.rendara.ims.common.domain.IWSPvtIface) myOldPubTargetIface;
    net.rendara.ims.common.domain.Incident myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.IncidentPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.IWS myPubTargetPtrVar = myOldPubTargetIface;
    net.rendara.ims.common.domain.IWSPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.IWSPvtIface) myOldPubTargetIface;
    myPvtSourcePtrVar.pvtNullifyOrginator();
    myPvtTargetPtrVar.pvtRemoveFromIncidents(myPubSourcePtrVar);
  }

  public void pvtSetOrginator(net.rendara.ims.common.domain.IWS newTarget) {
    this.orginator = newTarget;
  }

  public void pvtNullifyOrginator() {
    this.orginator = (net.rendara.ims.common.domain.IWS) null;
  }

  public void deleteThis() {}

}
