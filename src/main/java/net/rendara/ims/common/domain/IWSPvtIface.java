/*
 * Package-private hooks through which agencies, interop groups, channels and incidents change only
 * the workstation's own field or set for each association, so the public mutators on either side
 * can keep both ends in step.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

//----------------------------------------------------------------------------
interface IWSPvtIface extends SrnObjectPvtIface
{
    public void pvtSetAgency(Agency obj);
    public void pvtNullifyAgency();
    public void pvtDeleteChildOfAgency();
    public void pvtSetInteropGroup(InteropGroup newTarget);
    public void pvtNullifyInteropGroup();
    public void pvtAddToChannels(Channel newTarget);
    public void pvtRemoveFromChannels(Channel targetToRemove);
    public void setChannels(Set newTarget);
    public void pvtAddToIncidents(Incident newTarget);
    public void pvtRemoveFromIncidents(Incident targetToRemove);
    public void setIncidents(Set newTarget);
}
//----------------------------------------------------------------------------
