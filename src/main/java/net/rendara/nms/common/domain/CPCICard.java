/*
 * Public view of a card tied to a single CPCISlot parent.
 */
package net.rendara.nms.common.domain;

public interface CPCICard extends SrnObject {
    CPCISlot getCpciSlot();
    void setCpciSlot(CPCISlot newTarget);
}
