/*
 * Package-private hooks that let a slot change a card's parent field.
 */
package net.rendara.nms.common.domain;

interface CPCICardPvtIface  extends SrnObjectPvtIface {
    void pvtSetCpciSlot(CPCISlot newTarget);
    void pvtNullifyCpciSlot();
    void pvtDeleteChildOfCpciSlot();
}
