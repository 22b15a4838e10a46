/*
 * Implements a patch that belongs to one incident, owns patch links, and holds channels whose
 * back-reference names one patch. Public methods validate, then update both this object and the
 * other end through package-private pvt methods. Patch links are created only through
 * createPatchLinkInPatchLinks, which gives them this patch's session. Getters of sets return
 * copies; the set-replacing setters and pvt methods do no checks.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public class PatchImpl extends net.rendara.ims.common.domain.SrnObjectImpl implements net.rendara.ims.common.domain.Patch,
  net.rendara.ims.common.domain.PatchPvtIface {

  /**
   * Plain stored value with no range check and no link to the patch's place in its incident's set.
   */
  int relPosition;

  java.lang.String alias;

  /**
   * Owned patch links; entries come only from the create method or pvtAddToPatchLinks.
   */
  java.util.Set patchLinks = new java.util.HashSet();

  /**
   * Member channels; each one's getPatch should name this patch.
   */
  java.util.Set channels = new java.util.HashSet();

  /**
   * Incident parent; set by the incident through pvtSetIncident, and setIncident throws while it
   * is null.
   */
  net.rendara.ims.common.domain.Incident incident = (net.rendara.ims.common.domain.Incident) null;

  // Class constructor 
  public PatchImpl() {
  }

  public int getRelPosition() {
    return this.relPosition;
  }

  public void setRelPosition(int newValue) {
    this.relPosition = newValue;
  }

  public java.lang.String getAlias() {
    return this.alias;
  }

  public void setAlias(java.lang.String newValue) {
    this.alias = newValue;
  }

  public java.util.Set getPatchLinks() {
    return new java.util.HashSet(this.patchLinks);
  }

  /**
   * Rejects a null agency with a bare RuntimeException before anything is built. The new link gets
   * its id, is passed the agency through setAgency, takes this patch's session, then joins this
   * set and has its patch set to this.
   */
  public net.rendara.ims.common.domain.PatchLink createPatchLinkInPatchLinks(int id,
    net.rendara.ims.common.domain.Agency agency) {
    if (agency == null) {
      throw new java.lang.RuntimeException();
    }
    net.rendara.ims.common.domain.PatchLinkImpl myNewInstanceAsUwJClass = new net.rendara.ims.common.domain.PatchLinkImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.setAgency(agency);
    myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
    net.rendara.ims.common.domain.Patch myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.PatchPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.PatchLink myPubTargetPtrVar = myNewInstanceAsUwJClass;
    net.rendara.ims.common.domain.PatchLinkPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
    myPvtSourcePtrVar.pvtAddToPatchLinks(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetPatch(myPubSourcePtrVar);
    return myNewInstanceAsUwJClass;
  }

  /**
   * Hands deletion to the link's pvtDeleteChildOfPatch; this set is not changed here.
   */
  public void deleteFromPatchLinks(net.rendara.ims.common.domain.PatchLink myObjectToDelete) {
    net.rendara.ims.common.domain.PatchLinkPvtIface myPvtTarget = (net.rendara.ims.common.domain.PatchLinkPvtIface) myObjectToDelete;
    myPvtTarget.pvtDeleteChildOfPatch();
  }

  public boolean pvtMvValidateIsInReprPatchLinks(net.rendara.ims.common.domain.PatchLink newTarget) {
    return this.patchLinks.contains(newTarget);
  }

  public void pvtAddToPatchLinks(net.rendara.ims.common.domain.PatchLink newTarget) {
    this.patchLinks.add(newTarget);
  }

  public void pvtRemoveFromPatchLinks(net.rendara.ims.common.domain.PatchLink targetToRemove) {
    this.patchLinks.remove(targetToRemove);
  }

  /**
   * Swaps in the given set as is, with no back-reference updates on the links.
   */
  public void setPatchLinks(java.util.Set newTarget) {
    this.patchLinks = newTarget;
  }

  public java.util.Set getChannels() {
    return new java.util.HashSet(this.channels);
  }

  /**
   * Throws on null and on a channel already in this set. Example: channel c is in patch P and
   * Q.addToChannels(c) runs; P's set loses c, c's patch becomes null, then Q's set gains c and c's
   * patch becomes Q.
   */
  public void addToChannels(net.rendara.ims.common.domain.Channel newTarget) {
    if (newTarget == null) {
      throw new java.lang.RuntimeException("New target is null, use Nullify instead");
    }
    net.rendara.ims.common.domain.Patch myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.PatchPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.Channel myPubTargetPtrVar = newTarget;
    net.rendara.ims.common.domain.ChannelPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.ChannelPvtIface) newTarget;
    boolean weAreInRepr = pvtMvValidateIsInReprChannels(myPubTargetPtrVar);
    if (weAreInRepr) {
      throw new java.lang.RuntimeException("Instance is already in association");
    }
    // The old patch comes from the channel itself, so membership in another patch is undone before
    // this patch claims it.
    net.rendara.ims.common.domain.Patch myOldSourcePubIfacePtr = myPubTargetPtrVar.getPatch();
    if (myOldSourcePubIfacePtr != null) {
      net.rendara.ims.common.domain.PatchPvtIface myOldSourcePvtIfacePtr = (net.rendara.ims.common.domain.PatchPvtIface) myOldSourcePubIfacePtr;
      myOldSourcePvtIfacePtr.pvtRemoveFromChannels(myPubTargetPtrVar);
      myPvtTargetPtrVar.pvtNullifyPatch();
    }
    myPvtSourcePtrVar.pvtAddToChannels(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetPatch(myPubSourcePtrVar);
  }

  /**
   * Throws on null and on a channel not in this set; otherwise it removes c and nulls c's patch.
   */
  public void removeFromChannels(net.rendara.ims.common.domain.Channel targetToRemove) {
    if (targetToRemove == null) {
      throw new java.lang.RuntimeException("Input is null, use Nullify instead of Set");
    }
    net.rendara.ims.common.domain.Patch myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.PatchPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.Channel myPubTargetPtrVar = targetToRemove;
    net.rendara.ims.common.domain.ChannelPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.ChannelPvtIface) targetToRemove;
    boolean weAreInRepr = pvtMvValidateIsInReprChannels(myPubTargetPtrVar);
    if (!weAreInRepr) {
      throw new java.lang.RuntimeException("Instance not in association");
    }
    myPvtSourcePtrVar.pvtRemoveFromChannels(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtNullifyPatch();
  }

  public boolean pvtMvValidateIsInReprChannels(net.rendara.ims.common.domain.Channel newTarget) {
    return this.channels.contains(newTarget);
  }

  public void pvtAddToChannels(net.rendara.ims.common.domain.Channel newTarget) {
    this.channels.add(newTarget);
  }

  public void pvtRemoveFromChannels(net.rendara.ims.common.domain.Channel targetToRemove) {
    this.channels.remove(targetToRemove);
  }

  /**
   * Swaps in the given set without updating any channel's patch.
   */
  public void setChannels(java.util.Set newTarget) {
    this.channels = newTarget;
  }

  public net.rendara.ims.common.domain.Incident getIncident() {
    return this.incident;
  }

  /**
   * Moves the patch between incidents: clear the field, drop this from the old incident's patches,
   * set newTarget, add this to its patches. The old incident is read into pvtTargetIface before
   * the field is cleared, and newTarget must be non-null for the final add.
   */
  public void setIncident(net.rendara.ims.common.domain.Incident newTarget) {
    net.rendara.ims.common.domain.Incident myOldParent = getIncident();
    if (myOldParent == null) {
      throw new java.lang.RuntimeException("Child is not in association with a parent");
    }
    net.rendara.ims.common.domain.Patch mySource = this;
    net.rendara.ims.common.domain.IncidentPvtIface pvtTargetIface = (net.rendara.ims.common.domain.IncidentPvtIface) this.incident;
    pvtNullifyIncident();
    pvtTargetIface.pvtRemoveFromPatches(mySource);
    pvtTargetIface = (net.rendara.ims.common.domain.IncidentPvtIface) newTarget;
    pvtSetIncident(newTarget);
    pvtTargetIface.pvtAddToPatches(mySource);
  }

  public void pvtSetIncident(net.rendara.ims.common.domain.Incident newTarget) {
    this.incident = newTarget;
  }

  public void pvtNullifyIncident() {
    this.incident = (net.rendara.ims.common.domain.Incident) null;
  }

  /**
   * Reached from the incident's deleteFromPatches and forwards to deleteThis, which subclasses
   * such as IntercommImpl override.
   */
  public void pvtDeleteChildOfIncident() {
    deleteThis();
  }

  public void deleteThis() {}

}
