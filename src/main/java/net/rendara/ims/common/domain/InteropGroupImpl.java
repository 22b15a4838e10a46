/*
 * Implements an interop group with three associations: owned links, an Agency parent, and a set of
 * workstations whose back-reference points at one group. Public methods check their input, then
 * update this side and the other side through package-private pvt methods so both stay in step.
 * Getters return copies, and the pvt methods and set-replacing setters do no checks.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public class InteropGroupImpl extends net.rendara.ims.common.domain.SrnObjectImpl implements net.rendara.ims.common.domain.InteropGroup,
  net.rendara.ims.common.domain.InteropGroupPvtIface {

  /**
   * Owned links; entries are added only by the create method or by pvtAddToInteropGroupLinks.
   */
  java.util.Set interopGroupLinks = new java.util.HashSet();

  /**
   * Agency parent; setAgency throws while it is null, so the first link must come from the agency
   * side.
   */
  net.rendara.ims.common.domain.Agency agency = (net.rendara.ims.common.domain.Agency) null;

  /**
   * Member workstations; each one's getInteropGroup should name this group.
   */
  java.util.Set workstations = new java.util.HashSet();

  // Class constructor 
  public InteropGroupImpl() {
  }

  public java.util.Set getInteropGroupLinks() {
    return new java.util.HashSet(this.interopGroupLinks);
  }

  /**
   * Rejects a null operator with a bare RuntimeException before anything is built. The new link
   * gets its id, then setConsoleOperator links it to the operator, then it receives this group's
   * session, then this set gains it and its group becomes this.
   */
  public net.rendara.ims.common.domain.InteropGroupLink createInteropGroupLinkInInteropGroupLinks(int id,
    net.rendara.ims.common.domain.ConsoleOperator consoleOperator) {
    if (consoleOperator == null) {
      throw new java.lang.RuntimeException();
    }
    net.rendara.ims.common.domain.InteropGroupLinkImpl myNewInstanceAsUwJClass = new net.rendara.ims.common.domain.InteropGroupLinkImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.setConsoleOperator(consoleOperator);
    myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
    net.rendara.ims.common.domain.InteropGroup myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.InteropGroupPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.InteropGroupLink myPubTargetPtrVar = myNewInstanceAsUwJClass;
    net.rendara.ims.common.domain.InteropGroupLinkPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
    myPvtSourcePtrVar.pvtAddToInteropGroupLinks(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetInteropGroup(myPubSourcePtrVar);
    return myNewInstanceAsUwJClass;
  }

  /**
   * Hands deletion to the link's pvtDeleteChildOfInteropGroup; this set is not changed here.
   */
  public void deleteFromInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink myObjectToDelete) {
    net.rendara.ims.common.domain.InteropGroupLinkPvtIface myPvtTarget = (net.rendara.ims.common.domain.InteropGroupLinkPvtIface) myObjectToDelete;
    myPvtTarget.pvtDeleteChildOfInteropGroup();
  }

  public boolean pvtMvValidateIsInReprInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink newTarget) {
    return this.interopGroupLinks.contains(newTarget);
  }

  public void pvtAddToInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink newTarget) {
    this.interopGroupLinks.add(newTarget);
  }

  public void pvtRemoveFromInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink targetToRemove) {
    this.interopGroupLinks.remove(targetToRemove);
  }

  /**
   * Swaps in the given set as is, with no back-reference updates on the links.
   */
  public void setInteropGroupLinks(java.util.Set newTarget) {
    this.interopGroupLinks = newTarget;
  }

  public net.rendara.ims.common.domain.Agency getAgency() {
    return this.agency;
  }

  /**
   * Moves the group to another agency using the same four steps as the other parent moves: clear,
   * remove from old, set, add to new. A null newTarget fails on the final add after the old link
   * is already cleared.
   */
  public void setAgency(net.rendara.ims.common.domain.Agency newTarget) {
    net.rendara.ims.common.domain.Agency myOldParent = getAgency();
    if (myOldParent == null) {
      throw new java.lang.RuntimeException("Child is not in association with a parent");
    }
    net.rendara.ims.common.domain.InteropGroup mySource = this;
    net.rendara.ims.common.domain.AgencyPvtIface pvtTargetIface = (net.rendara.ims.common.domain.AgencyPvtIface) this.agency;
    pvtNullifyAgency();
    pvtTargetIface.pvtRemoveFromInteropGroups(mySource);
    pvtTargetIface = (net.rendara.ims.common.domain.AgencyPvtIface) newTarget;
    pvtSetAgency(newTarget);
    pvtTargetIface.pvtAddToInteropGroups(mySource);
  }

  public void pvtSetAgency(net.rendara.ims.common.domain.Agency newTarget) {
    this.agency = newTarget;
  }

  public void pvtNullifyAgency() {
    this.agency = (net.rendara.ims.common.domain.Agency) null;
  }

  public void pvtDeleteChildOfAgency() {
    deleteThis();
  }

  public java.util.Set getWorkstations() {
    return new java.util.HashSet(this.workstations);
  }

  /**
   * Throws on null and on a workstation already in this set. Example: w is in group A and
   * B.addToWorkstations(w) runs; A's set loses w, w's group becomes null, then B's set gains w and
   * w's group becomes B.
   */
  public void addToWorkstations(net.rendara.ims.common.domain.IWS newTarget) {
    if (newTarget == null) {
      throw new java.lang.RuntimeException("New target is null, use Nullify instead");
    }
    net.rendara.ims.common.domain.InteropGroup myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.InteropGroupPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.IWS myPubTargetPtrVar = newTarget;
    net.rendara.ims.common.domain.IWSPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.IWSPvtIface) newTarget;
    boolean weAreInRepr = pvtMvValidateIsInReprWorkstations(myPubTargetPtrVar);
    if (weAreInRepr) {
      throw new java.lang.RuntimeException("Instance is already in association");
    }
    // Looks up the old group from the workstation, not from this set, so membership elsewhere is
    // found and undone first.
    net.rendara.ims.common.domain.InteropGroup myOldSourcePubIfacePtr = myPubTargetPtrVar.getInteropGroup();
    if (myOldSourcePubIfacePtr != null) {
      net.rendara.ims.common.domain.InteropGroupPvtIface myOldSourcePvtIfacePtr = (net.rendara.ims.common.domain.InteropGroupPvtIface) myOldSourcePubIfacePtr;
      myOldSourcePvtIfacePtr.pvtRemoveFromWorkstations(myPubTargetPtrVar);
      myPvtTargetPtrVar.pvtNullifyInteropGroup();
    }
    myPvtSourcePtrVar.pvtAddToWorkstations(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtSetInteropGroup(myPubSourcePtrVar);
  }

  /**
   * Throws on null and on a workstation not in this set; otherwise it removes w and nulls w's
   * group.
   */
  public void removeFromWorkstations(net.rendara.ims.common.domain.IWS targetToRemove) {
    if (targetToRemove == null) {
      throw new java.lang.RuntimeException("Input is null, use Nullify instead of Set");
    }
    net.rendara.ims.common.domain.InteropGroup myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.InteropGroupPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.IWS myPubTargetPtrVar = targetToRemove;
    net.rendara.ims.common.domain.IWSPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.IWSPvtIface) targetToRemove;
    boolean weAreInRepr = pvtMvValidateIsInReprWorkstations(myPubTargetPtrVar);
    if (!weAreInRepr) {
      throw new java.lang.RuntimeException("Instance not in association");
    }
    myPvtSourcePtrVar.pvtRemoveFromWorkstations(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtNullifyInteropGroup();
  }

  public boolean pvtMvValidateIsInReprWorkstations(net.rendara.ims.common.domain.IWS newTarget) {
    return this.workstations.contains(newTarget);
  }

  public void pvtAddToWorkstations(net.rendara.ims.common.domain.IWS newTarget) {
    this.workstations.add(newTarget);
  }

  public void pvtRemoveFromWorkstations(net.rendara.ims.common.domain.IWS targetToRemove) {
    this.workstations.remove(targetToRemove);
  }

  /**
   * Swaps in the given set without updating any workstation's group.
   */
  public void setWorkstations(java.util.Set newTarget) {
    this.workstations = newTarget;
  }

  public void deleteThis() {}

}
