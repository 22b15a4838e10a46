/*
 * Session contract extending BossCoordinator with factories that create IMS roots and plain
 * SrnObject instances bound to the session.
 */
package net.rendara.ims.common.domain;

import com.codac.gri.common.BossCoordinator;

//----------------------------------------------------------------------------
public interface ImsSession extends BossCoordinator
{
    public IMS createIMS(int newId);
    public SrnObject createSrnObject(int newId);
}
//----------------------------------------------------------------------------
