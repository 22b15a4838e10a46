/*
 * Interface subclass that also keeps a parent T1Port; setT1Port moves it between ports by updating
 * the DS0 sets on both ends.
 */
package net.rendara.nms.common.domain;

public class DS0Impl extends InterfaceImpl implements DS0,DS0PvtIface {
    
    
    
    
    T1Port m_t1Port = (T1Port)null;
    
    
    public DS0Impl() {}
    
    
    public void deleteThis(){
        
    }
    
    public T1Port getT1Port() {
        return m_t1Port;
    }
    
    /**
     * Throws unless a port is already set, then clears the field and leaves the old port's set
     * before pointing to newTarget and joining its set.
     */
    public void setT1Port(T1Port newTarget) {
        T1Port myOldParent = getT1Port();
        if(myOldParent==null) { throw new RuntimeException("Child is not in association with a parent"); }
        DS0 mySource = this;
        T1PortPvtIface pvtTargetIface = (T1PortPvtIface)m_t1Port;
        pvtNullifyT1Port();
        pvtTargetIface.pvtRemoveFromDs0s(mySource);
        pvtTargetIface = (T1PortPvtIface)newTarget;
        pvtSetT1Port(newTarget);
        pvtTargetIface.pvtAddToDs0s(mySource);
    }
    
    public void pvtSetT1Port(T1Port newTarget) {
        m_t1Port = newTarget;
    }
    
    public void pvtNullifyT1Port() {
        m_t1Port = (T1Port)null;
    }
    
    public void pvtDeleteChildOfT1Port() {
        deleteThis();        
    }
    
}
