/*
 * Session contract extending BossCoordinator with factories for a Network, Interface or SrnObject
 * by id.
 */
package net.rendara.nms.common.domain;

import com.codac.gri.common.BossCoordinator;

public interface NextGenSession extends BossCoordinator {
    
    Network createNetwork(long id);
    
    Interface createInterface(long id);
    
    SrnObject createSrnObject(long id);
    
}
