/*
 * Package-private hooks that change only the IMS side of its incidents and agencies sets; the
 * public create and delete methods and the children call these to keep both ends consistent.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

//----------------------------------------------------------------------------
interface IMSPvtIface extends SrnObjectPvtIface
{
    public void pvtAddToIncidents(Incident newTarget);
    public void pvtRemoveFromIncidents(Incident targetToRemove);
    public void setIncidents(Set newTarget);
    public void pvtAddToAgencies(Agency newTarget);
    public void pvtRemoveFromAgencies(Agency targetToRemove);
    public void setAgencies(Set newTarget);
}
//----------------------------------------------------------------------------
