/*
 * Parentless node holding a set of System children: it creates them already linked both ways and
 * hands deletion to the child. In this package System names the domain type, which shadows
 * java.lang.System.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class NetworkImpl extends SrnObjectImpl implements Network,NetworkPvtIface {
    
    
    
    
    Set m_systems = new HashSet();
    
    
    public NetworkImpl() {}
    
    
    public void deleteThis(){
        
    }
    
    public Set getSystems() {
        return new HashSet(m_systems);
    }
    
    /**
     * Gives the new system the id and this network's fMyBossSession, adds it to m_systems, then
     * points it back here.
     */
    public System createSystemInSystems(long id) {
        SystemImpl  myNewInstanceAsUwJClass = new SystemImpl();
        myNewInstanceAsUwJClass.setId(id);
        myNewInstanceAsUwJClass.fMyBossSession = this.fMyBossSession;
        
        Network myPubSourcePtrVar = this;
        NetworkPvtIface myPvtSourcePtrVar = this;
        System myPubTargetPtrVar = myNewInstanceAsUwJClass;
        SystemPvtIface myPvtTargetPtrVar = myNewInstanceAsUwJClass;
        
        myPvtSourcePtrVar.pvtAddToSystems(myPubTargetPtrVar);
        myPvtTargetPtrVar.pvtSetNetwork(myPubSourcePtrVar);
        return  myNewInstanceAsUwJClass;
    }
    
    /**
     * Delegates to the child's pvtDeleteChildOfNetwork; m_systems is not edited here.
     */
    public void deleteFromSystems(System myObjectToDelete) {
        SystemPvtIface myPvtTarget = (SystemPvtIface)myObjectToDelete;
        myPvtTarget.pvtDeleteChildOfNetwork();
    }
    
    public boolean pvtMvValidateIsInReprSystems(System newTarget) {
        return m_systems.contains(newTarget);
    }
    
    public void pvtAddToSystems(System newTarget) {
        m_systems.add(newTarget);
    }
    
    public void pvtRemoveFromSystems(System targetToRemove) {
        m_systems.remove(targetToRemove);
    }
    
    /**
     * Keeps the given set itself, not a copy.
     */
    public void setSystems(Set newTarget) {
        m_systems = newTarget;
    }
    
}
