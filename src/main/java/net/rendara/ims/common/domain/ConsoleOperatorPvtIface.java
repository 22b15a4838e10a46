/*
 * Package-private hooks that other domain objects call to change only a console operator's own
 * side of its agency and interop-group-link associations, without the checks done by the public
 * mutators.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

//----------------------------------------------------------------------------
interface ConsoleOperatorPvtIface extends SrnObjectPvtIface
{
    public void pvtSetAgency(Agency obj);
    public void pvtNullifyAgency();
    public void pvtDeleteChildOfAgency();
    public void pvtAddToInteropGroupLinks(InteropGroupLink newTarget);
    public void pvtRemoveFromInteropGroupLinks(InteropGroupLink targetToRemove);
    public void setInteropGroupLinks(Set newTarget);
}
//----------------------------------------------------------------------------
