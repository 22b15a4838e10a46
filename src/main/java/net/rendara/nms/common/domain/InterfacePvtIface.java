/*
 * Package-private single-side writes to an interface's upper field and lower set.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface InterfacePvtIface  extends SrnObjectPvtIface {
    void pvtSetUpperIf(Interface newTarget);
    void pvtNullifyUpperIf();
    void pvtAddToLowerIfs(Interface newTarget);
    void pvtRemoveFromLowerIfs(Interface targetToRemove);
    void setLowerIfs(Set newTarget);
}
