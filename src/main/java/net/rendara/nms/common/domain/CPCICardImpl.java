/*
 * Card side of the slot-to-card link: it stores its parent slot, and setCpciSlot moves the card
 * between slots by updating both ends through the package-private interfaces.
 */
package net.rendara.nms.common.domain;

public class CPCICardImpl extends SrnObjectImpl implements CPCICard,CPCICardPvtIface {
    
    
    
    CPCISlot m_cpciSlot = (CPCISlot)null;
    
    
    public CPCICardImpl() {}
    
    
    public void deleteThis(){
        
    }
    
    public CPCISlot getCpciSlot() {
        return m_cpciSlot;
    }
    
    /**
     * Needs a current parent or throws; it unlinks from the old slot's card set before linking
     * into newTarget's, so both sides stay consistent.
     */
    public void setCpciSlot(CPCISlot newTarget) {
        CPCISlot myOldParent = getCpciSlot();
        if(myOldParent==null) { throw new RuntimeException("Child is not in association with a parent"); }
        CPCICard mySource = this;
        CPCISlotPvtIface pvtTargetIface = (CPCISlotPvtIface)m_cpciSlot;
        pvtNullifyCpciSlot();
        pvtTargetIface.pvtRemoveFromCpciCards(mySource);
        pvtTargetIface = (CPCISlotPvtIface)newTarget;
        pvtSetCpciSlot(newTarget);
        pvtTargetIface.pvtAddToCpciCards(mySource);
    }
    
    public void pvtSetCpciSlot(CPCISlot newTarget) {
        m_cpciSlot = newTarget;
    }
    
    public void pvtNullifyCpciSlot() {
        m_cpciSlot = (CPCISlot)null;
    }
    
    public void pvtDeleteChildOfCpciSlot() {
        deleteThis();        
    }
    
}
