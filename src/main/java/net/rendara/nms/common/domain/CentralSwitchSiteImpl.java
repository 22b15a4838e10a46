/*
 * SiteImpl subclass with no fields of its own and an empty deleteThis.
 */
package net.rendara.nms.common.domain;

public class CentralSwitchSiteImpl extends SiteImpl implements CentralSwitchSite,CentralSwitchSitePvtIface {
    
    
    
    
    
    public CentralSwitchSiteImpl() {}
    
    
    public void deleteThis(){
        
    }
    
    
    
}
