/*
 * Package-private counterpart of Agency, which other domain classes use to change one end of an
 * association without the checks and two-sided bookkeeping of the public methods. Each call
 * changes only this agency's own field, so the caller must update the other object to match. The
 * IMS parent uses pvtDeleteChildOfIms to delete the agency.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

interface AgencyPvtIface extends SrnObjectPvtIface
{
    public void pvtAddToPatchLinks(PatchLink newTarget);
	public void pvtRemoveFromPatchLinks(PatchLink targetToRemove);
    public void setPatchLinks(Set newTarget);
	
    public void pvtAddToConsoleOperators(ConsoleOperator newTarget);
	public void pvtRemoveFromConsoleOperators(ConsoleOperator targetToRemove);
    public void setConsoleOperators(Set newTarget);

    public void pvtAddToChannels(Channel newTarget);
	public void pvtRemoveFromChannels(Channel targetToRemove);
    public void setChannels(Set newTarget);

    public void pvtAddToWorkstations(IWS newTarget);
	public void pvtRemoveFromWorkstations(IWS targetToRemove);
    public void setWorkstations(Set newTarget);
	
	public void pvtAddToInteropGroups(InteropGroup newTarget);
	public void pvtRemoveFromInteropGroups(InteropGroup targetToRemove);
    public void setInteropGroups(Set newTarget);
	
    public void pvtSetIms(IMS newTarget);
    public void pvtNullifyIms();
    public void pvtDeleteChildOfIms();
} // end AgencyPvtIface
