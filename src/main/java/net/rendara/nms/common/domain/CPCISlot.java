/*
 * Public view of a slot under a CPCIShelf that creates and holds plain CPCI or T1 cards.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface CPCISlot extends SrnObject {
    CPCIShelf getCpciShelf();
    void setCpciShelf(CPCIShelf newTarget);
    Set getCpciCards();
    CPCICard createCPCICardInCpciCards(long id);
    CPCICard createT1CardInCpciCards(long id);
    void deleteFromCpciCards(CPCICard myObjectToDelete);
}
