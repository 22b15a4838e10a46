/*
 * Slot node between a CPCIShelf and its cards: it keeps its parent shelf and a set of cards,
 * builds cards already linked both ways, and moves itself between shelves by updating both ends
 * through package-private interfaces.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class CPCISlotImpl extends SrnObjectImpl implements CPCISlot,CPCISlotPvtIface {
    
    
    
    CPCIShelf m_cpciShelf = (CPCIShelf)null;
    Set m_cpciCards = new HashSet();
    
    
    public CPCISlotImpl() {}
    
    
    public void deleteThis(){
        
    }
    
    public CPCIShelf getCpciShelf() {
        return m_cpciShelf;
    }
    
    /**
     * Throws if the slot has no shelf yet, so it cannot make the first link; creation sets that
     * through pvtSetCpciShelf. The old shelf drops this slot before the new one adds it.
     */
    public void setCpciShelf(CPCIShelf newTarget) {
        CPCIShelf myOldParent = getCpciShelf();
        if(myOldParent==null) { throw new RuntimeException("Child is not in association with a parent"); }
        CPCISlot mySource = this;
        CPCIShelfPvtIface pvtTargetIface = (CPCIShelfPvtIface)m_cpciShelf;
        pvtNullifyCpciShelf();
        pvtTargetIface.pvtRemoveFromCpciSlots(mySource);
        pvtTargetIface = (CPCIShelfPvtIface)newTarget;
        pvtSetCpciShelf(newTarget);
        pvtTargetIface.pvtAddToCpciSlots(mySource);
    }
    
    public void pvtSetCpciShelf(CPCIShelf newTarget) {
        m_cpciShelf = newTarget;
    }
    
    public void pvtNullifyCpciShelf() {
        m_cpciShelf = (CPCIShelf)null;
    }
    
    public void pvtDeleteChildOfCpciShelf() {
        deleteThis();        
    }
    
    /**
     * Shallow copy; edits to the returned set leave the association unchanged.
     */
    public Set getCpciCards() {
        return new HashSet(m_cpciCards);
    }
    
    /**
     * Gives the card the id and this slot's fMyBossSession, adds it to m_cpciCards, then points it
     * back here, so it starts linked on both sides.
     */
    public CPCICard createCPCICardInCpciCards(long id) {
        CPCICardImpl  myNewInstanceAsUwJClass = new CPCICardImpl();
        myNewInstanceAsUwJClass.setId(id);
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
        
        CPCISlot myPubSourcePtrVar = this;
        CPCISlotPvtIface myPvtSourcePtrVar = this;
        CPCICard myPubTargetPtrVar = myNewInstanceAsUwJClass;
        CPCICardPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
        
        myPvtSourcePtrVar.pvtAddToCpciCards(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetCpciSlot(myPubSourcePtrVar);
        return  myNewInstanceAsUwJClass;
    }

    /**
     * Same steps as createCPCICardInCpciCards but builds a T1CardImpl, which the assignments show
     * is both a CPCICard and a CPCICardPvtIface.
     */
    public CPCICard createT1CardInCpciCards(long id) {
        T1CardImpl  myNewInstanceAsUwJClass = new T1CardImpl();
        myNewInstanceAsUwJClass.setId(id);
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
        
        CPCISlot myPubSourcePtrVar = this;
        CPCISlotPvtIface myPvtSourcePtrVar = this;
        CPCICard myPubTargetPtrVar = myNewInstanceAsUwJClass;
        CPCICardPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
        
        myPvtSourcePtrVar.pvtAddToCpciCards(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetCpciSlot(myPubSourcePtrVar);
        return  myNewInstanceAsUwJClass;
    }
    /**
     * Delegates to the card's pvtDeleteChildOfCpciSlot, which calls its deleteThis; m_cpciCards is
     * not edited here.
     */
    public void deleteFromCpciCards(CPCICard myObjectToDelete) {
        CPCICardPvtIface myPvtTarget = (CPCICardPvtIface)myObjectToDelete;
        myPvtTarget.pvtDeleteChildOfCpciSlot();
    }
    
    public boolean pvtMvValidateIsInReprCpciCards(CPCICard newTarget) {
        return m_cpciCards.contains(newTarget);
    }
    
    public void pvtAddToCpciCards(CPCICard newTarget) {
        m_cpciCards.add(newTarget);
    }
    
    public void pvtRemoveFromCpciCards(CPCICard targetToRemove) {
        m_cpciCards.remove(targetToRemove);
    }
    
    /**
     * Keeps the given set itself, not a copy.
     */
    public void setCpciCards(Set newTarget) {
        m_cpciCards = newTarget;
    }
    
}
