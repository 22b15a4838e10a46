/*
 * Package-private side of Channel that sets or clears one pointer at a time, for other objects'
 * methods to call.
 */
package net.rendara.ims.common.domain;

interface ChannelPvtIface extends SrnObjectPvtIface
{
    public void pvtSetAgency(Agency newTarget);
    public void pvtNullifyAgency();
    public void pvtDeleteChildOfAgency();

    public void pvtSetPatch(Patch newTarget);
    public void pvtNullifyPatch();

    public void pvtSetWorkstation(IWS newTarget);
    public void pvtNullifyWorkstation();

} // end ChannelPvtIface
