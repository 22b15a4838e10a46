/*
 * Package-private hooks that set a shelf's site and edit its slot set without updating the other
 * end.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface CPCIShelfPvtIface  extends SrnObjectPvtIface {
    void pvtSetSite(Site newTarget);
    void pvtNullifySite();
    void pvtDeleteChildOfSite();
    void pvtAddToCpciSlots(CPCISlot newTarget);
    void pvtRemoveFromCpciSlots(CPCISlot targetToRemove);
    void setCpciSlots(Set newTarget);
}
