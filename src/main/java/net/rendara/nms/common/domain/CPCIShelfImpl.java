/*
 * Shelf node between a Site and its CPCISlot children: it keeps its parent site and a set of
 * slots, creates slots linked both ways, and moves itself between sites by updating both ends
 * through package-private interfaces.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class CPCIShelfImpl extends SrnObjectImpl implements CPCIShelf,CPCIShelfPvtIface {
    
    
    
    Site m_site = (Site)null;
    Set m_cpciSlots = new HashSet();
    
    
    public CPCIShelfImpl() {}
    
    
    public void deleteThis(){
        
    }
    
    public Site getSite() {
        return m_site;
    }
    
    /**
     * Throws unless the shelf already has a site; the old site drops this shelf before the new one
     * adds it.
     */
    public void setSite(Site newTarget) {
        Site myOldParent = getSite();
        if(myOldParent==null) { throw new RuntimeException("Child is not in association with a parent"); }
        CPCIShelf mySource = this;
        SitePvtIface pvtTargetIface = (SitePvtIface)m_site;
        pvtNullifySite();
        pvtTargetIface.pvtRemoveFromCpciShelves(mySource);
        pvtTargetIface = (SitePvtIface)newTarget;
        pvtSetSite(newTarget);
        pvtTargetIface.pvtAddToCpciShelves(mySource);
    }
    
    public void pvtSetSite(Site newTarget) {
        m_site = newTarget;
    }
    
    public void pvtNullifySite() {
        m_site = (Site)null;
    }
    
    public void pvtDeleteChildOfSite() {
        deleteThis();        
    }
    
    /**
     * Returns a shallow copy, so callers editing the result do not change the association.
     */
    public Set getCpciSlots() {
        return new HashSet(m_cpciSlots);
    }
    
    /**
     * Gives the new slot the id and this shelf's fMyBossSession, then adds it to m_cpciSlots and
     * points it back here, linking both sides.
     */
    public CPCISlot createCPCISlotInCpciSlots(long id) {
        CPCISlotImpl  myNewInstanceAsUwJClass = new CPCISlotImpl();
        myNewInstanceAsUwJClass.setId(id);
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
        
        CPCIShelf myPubSourcePtrVar = this;
        CPCIShelfPvtIface myPvtSourcePtrVar = this;
        CPCISlot myPubTargetPtrVar = myNewInstanceAsUwJClass;
        CPCISlotPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
        
        myPvtSourcePtrVar.pvtAddToCpciSlots(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetCpciShelf(myPubSourcePtrVar);
        return  myNewInstanceAsUwJClass;
    }
    
    /**
     * Delegates to the child's pvtDeleteChildOfCpciShelf, which calls its deleteThis; m_cpciSlots
     * is not edited here.
     */
    public void deleteFromCpciSlots(CPCISlot myObjectToDelete) {
        CPCISlotPvtIface myPvtTarget = (CPCISlotPvtIface)myObjectToDelete;
        myPvtTarget.pvtDeleteChildOfCpciShelf();
    }
    
    public boolean pvtMvValidateIsInReprCpciSlots(CPCISlot newTarget) {
        return m_cpciSlots.contains(newTarget);
    }
    
    public void pvtAddToCpciSlots(CPCISlot newTarget) {
        m_cpciSlots.add(newTarget);
    }
    
    public void pvtRemoveFromCpciSlots(CPCISlot targetToRemove) {
        m_cpciSlots.remove(targetToRemove);
    }
    
    /**
     * Keeps the given set itself, not a copy.
     */
    public void setCpciSlots(Set newTarget) {
        m_cpciSlots = newTarget;
    }
    
}
