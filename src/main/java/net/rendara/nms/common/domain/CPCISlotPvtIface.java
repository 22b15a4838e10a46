/*
 * Package-private hooks that set a slot's shelf and edit its card set; each touches only this side
 * of the link.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface CPCISlotPvtIface  extends SrnObjectPvtIface {
    void pvtSetCpciShelf(CPCIShelf newTarget);
    void pvtNullifyCpciShelf();
    void pvtDeleteChildOfCpciShelf();
    void pvtAddToCpciCards(CPCICard newTarget);
    void pvtRemoveFromCpciCards(CPCICard targetToRemove);
    void setCpciCards(Set newTarget);
}
