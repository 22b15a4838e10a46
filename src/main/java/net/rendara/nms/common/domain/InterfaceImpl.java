/*
 * Two-way layering between interfaces: each instance keeps at most one upper interface and a set
 * of lower ones. setUpperIf, nullifyUpperIf, addToLowerIfs and removeFromLowerIfs each change both
 * ends through InterfacePvtIface, so m_upperIf and the upper's m_lowerIfs stay in step; the pvt
 * methods and setLowerIfs write one side only.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class InterfaceImpl extends SrnObjectImpl implements Interface,InterfacePvtIface {
    
    
    
    
    Interface m_upperIf = (Interface)null;
    Set m_lowerIfs = new HashSet();
    
    
    public InterfaceImpl() {}
    
    
    public void deleteThis(){
        
    }
    
    public Interface getUpperIf() {
        return m_upperIf;
    }
    
    /**
     * Rejects null, and a target not implementing InterfacePvtIface fails the cast with
     * ClassCastException before any link changes. If an upper exists, this side is cleared and the
     * old upper drops it first. Example: A under B, A.setUpperIf(C) leaves B without A, C holding
     * A, and A pointing to C.
     */
    public void setUpperIf(Interface newTarget) {
        if(newTarget==null) { throw new RuntimeException("Reference to instance is null"); }
        Interface myPubSourcePtrVar = this;
        InterfacePvtIface myPvtSourcePtrVar = this;
        Interface myPubTargetPtrVar = newTarget;
        InterfacePvtIface myPvtTargetPtrVar = (InterfacePvtIface)newTarget;
        Interface myOldTargetIface = getUpperIf();
        if(myOldTargetIface!=null) {
            InterfacePvtIface myOldTargetPvtIface = (InterfacePvtIface)myOldTargetIface;
            
            myPvtSourcePtrVar.pvtNullifyUpperIf();
            myOldTargetPvtIface.pvtRemoveFromLowerIfs(myPubSourcePtrVar);
        }
        myPvtSourcePtrVar.pvtSetUpperIf(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtAddToLowerIfs(myPubSourcePtrVar);
    }
    
    /**
     * Returns quietly when there is no upper; otherwise clears this side and removes this from the
     * old upper's set.
     */
    public void nullifyUpperIf() {
        Interface myOldPubTargetIface = getUpperIf();
        if(myOldPubTargetIface==null) { return; }
        InterfacePvtIface myOldTargetPvtIface = (InterfacePvtIface)myOldPubTargetIface;
        Interface myPubSourcePtrVar = this;
        InterfacePvtIface myPvtSourcePtrVar = this;
        Interface myPubTargetPtrVar = myOldPubTargetIface;
        InterfacePvtIface myPvtTargetPtrVar = (InterfacePvtIface)myOldPubTargetIface;
        myPvtSourcePtrVar.pvtNullifyUpperIf();
        myPvtTargetPtrVar.pvtRemoveFromLowerIfs(myPubSourcePtrVar);
    }
    
    public void pvtSetUpperIf(Interface newTarget) {
        m_upperIf = newTarget;
    }
    
    public void pvtNullifyUpperIf() {
        m_upperIf = (Interface)null;
    }
    
    /**
     * Shallow copy, so callers cannot change the association through it.
     */
    public Set getLowerIfs() {
        return new HashSet(m_lowerIfs);
    }
    
    /**
     * Rejects null and a target already in this set; a target held by another upper is first
     * detached there. Example: X under P, Q.addToLowerIfs(X) removes X from P, adds it to Q and
     * points X at Q.
     */
    public void addToLowerIfs(Interface newTarget) {
        if(newTarget==null) { throw new RuntimeException("New target is null, use Nullify instead");}
        Interface myPubSourcePtrVar = this;
        InterfacePvtIface myPvtSourcePtrVar = this;
        Interface myPubTargetPtrVar = newTarget;
        InterfacePvtIface myPvtTargetPtrVar = (InterfacePvtIface)newTarget;
        boolean weAreInRepr = pvtMvValidateIsInReprLowerIfs(myPubTargetPtrVar);
        if(weAreInRepr) { throw new RuntimeException("Instance is already in association"); }
        Interface myOldSourcePubIfacePtr = myPubTargetPtrVar.getUpperIf();
        if(myOldSourcePubIfacePtr!=null) {
            InterfacePvtIface myOldSourcePvtIfacePtr = (InterfacePvtIface)myOldSourcePubIfacePtr;
            myOldSourcePvtIfacePtr.pvtRemoveFromLowerIfs(myPubTargetPtrVar);
            myPvtTargetPtrVar.pvtNullifyUpperIf();
        }
        myPvtSourcePtrVar.pvtAddToLowerIfs(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetUpperIf(myPubSourcePtrVar);
    }
    
    /**
     * Throws when the target is not in this set; otherwise removes it and clears its upper.
     */
    public void removeFromLowerIfs(Interface targetToRemove) {
        if(targetToRemove==null) { throw new RuntimeException("Input is null, use Nullify instead of Set"); }
        Interface myPubSourcePtrVar = this;
        InterfacePvtIface myPvtSourcePtrVar = this;
        Interface myPubTargetPtrVar = targetToRemove;
        InterfacePvtIface myPvtTargetPtrVar = (InterfacePvtIface)targetToRemove;
        boolean weAreInRepr = pvtMvValidateIsInReprLowerIfs(myPubTargetPtrVar);
        if(!weAreInRepr) { throw new RuntimeException("Instance not in association"); }
        myPvtSourcePtrVar.pvtRemoveFromLowerIfs(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtNullifyUpperIf();
    }
    
    public boolean pvtMvValidateIsInReprLowerIfs(Interface newTarget) {
        return m_lowerIfs.contains(newTarget);
    }
    
    public void pvtAddToLowerIfs(Interface newTarget) {
        m_lowerIfs.add(newTarget);
    }
    
    public void pvtRemoveFromLowerIfs(Interface targetToRemove) {
        m_lowerIfs.remove(targetToRemove);
    }
    
    /**
     * Keeps the given set itself, not a copy, and does not update the members' upper links.
     */
    public void setLowerIfs(Set newTarget) {
        m_lowerIfs = newTarget;
    }
    
}
