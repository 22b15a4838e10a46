/*
 * Public view of a shelf under a Site that owns and creates CPCISlot children.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface CPCIShelf extends SrnObject {
    Site getSite();
    void setSite(Site newTarget);
    Set getCpciSlots();
    CPCISlot createCPCISlotInCpciSlots(long id);
    void deleteFromCpciSlots(CPCISlot myObjectToDelete);
}
