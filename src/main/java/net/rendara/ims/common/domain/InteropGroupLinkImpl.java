/*
 * Implements a link between an interop group and a console operator. Both references are kept
 * two-way: setting one edits this field and then the matching set on the other object through its
 * pvt interface. The console operator is set once at creation and can be replaced later, while the
 * group can only be changed after a group has first set it through pvtSetInteropGroup.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public class InteropGroupLinkImpl extends net.rendara.ims.common.domain.SrnObjectImpl implements
  net.rendara.ims.common.domain.InteropGroupLink, net.rendara.ims.common.domain.InteropGroupLinkPvtIface {

  /**
   * Non-null once setConsoleOperator has run; only pvtNullifyConsoleOperator clears it.
   */
  net.rendara.ims.common.domain.ConsoleOperator consoleOperator = (net.rendara.ims.common.domain.ConsoleOperator) null;

  net.rendara.ims.common.domain.InteropGroup interopGroup = (net.rendara.ims.common.domain.InteropGroup) null;

  // Class constructor 
  public InteropGroupLinkImpl() {
  }

  public net.rendara.ims.common.domain.ConsoleOperator getConsoleOperator() {
    return this.consoleOperator;
  }

  /**
   * Null is rejected first. An old operator is unlinked by clearing the field and removing this
   * from its links, then the new operator is stored and gains this in its links.
   */
  public void setConsoleOperator(net.rendara.ims.common.domain.ConsoleOperator newTarget) {
    if (newTarget == null) {
      throw new java.lang.RuntimeException("Reference to instance is null");
    }
    net.rendara.ims.common.domain.InteropGroupLink myPubSourcePtrVar = this;
    net.rendara.ims.common.domain.InteropGroupLinkPvtIface myPvtSourcePtrVar = this;
    net.rendara.ims.common.domain.ConsoleOperator myPubTargetPtrVar = newTarget;
    // This cast runs before any change, so a target without ConsoleOperatorPvtIface fails and
    // leaves the old link in place.
    net.rendara.ims.common.domain.ConsoleOperatorPvtIface myPvtTargetPtrVar = (net.rendara.ims.common.domain.ConsoleOperatorPvtIface) newTarget;
    net.rendara.ims.common.domain.ConsoleOperator myOldTargetIface = getConsoleOperator();
    if (myOldTargetIface != null) {
      net.rendara.ims.common.domain.ConsoleOperatorPvtIface myOldTargetPvtIface = (net.rendara.ims.common.domain.ConsoleOperatorPvtIface) myOldTargetIface;
      myPvtSourcePtrVar.pvtNullifyConsoleOperator();
      myOldTargetPvtIface.pvtRemoveFromInteropGroupLinks(myPubSourcePtrVar);
    }
    myPvtSourcePtrVar.pvtSetConsoleOperator(myPubTargetPtrVar);
    myPvtTargetPtrVar.pvtAddToInteropGroupLinks(myPubSourcePtrVar);
  }

  public void pvtSetConsoleOperator(net.rendara.ims.common.domain.ConsoleOperator newTarget) {
    this.consoleOperator = newTarget;
  }

  public void pvtNullifyConsoleOperator() {
    this.consoleOperator = (net.rendara.ims.common.domain.ConsoleOperator) null;
  }

  public net.rendara.ims.common.domain.InteropGroup getInteropGroup() {
    return this.interopGroup;
  }

  /**
   * Moves the link between groups and throws when it has no group yet. The old group is captured
   * before pvtNullifyInteropGroup clears the field, and newTarget must be non-null for the final
   * add.
   */
  public void setInteropGroup(net.rendara.ims.common.domain.InteropGroup newTarget) {
    net.rendara.ims.common.domain.InteropGroup myOldParent = getInteropGroup();
    if (myOldParent == null) {
      throw new java.lang.RuntimeException("Child is not in association with a parent");
    }
    net.rendara.ims.common.domain.InteropGroupLink mySource = this;
    net.rendara.ims.common.domain.InteropGroupPvtIface pvtTargetIface = (net.rendara.ims.common.domain.InteropGroupPvtIface) this.interopGroup;
    pvtNullifyInteropGroup();
    pvtTargetIface.pvtRemoveFromInteropGroupLinks(mySource);
    pvtTargetIface = (net.rendara.ims.common.domain.InteropGroupPvtIface) newTarget;
    pvtSetInteropGroup(newTarget);
    pvtTargetIface.pvtAddToInteropGroupLinks(mySource);
  }

  public void pvtSetInteropGroup(net.rendara.ims.common.domain.InteropGroup newTarget) {
    this.interopGroup = newTarget;
  }

  public void pvtNullifyInteropGroup() {
    this.interopGroup = (net.rendara.ims.common.domain.InteropGroup) null;
  }

  public void pvtDeleteChildOfInteropGroup() {
    deleteThis();
  }

  public void deleteThis() {}

}
