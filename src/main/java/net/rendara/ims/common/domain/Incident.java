/*
 * Public view of an incident: an alias and a relative position, the IMS that owns it, the patches
 * it creates and deletes, and an originating workstation that can be set or nullified.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

//----------------------------------------------------------------------------
public interface Incident extends SrnObject
{
    String getAlias();
    void setAlias(String newValue);
    int getRelPosition();
    void setRelPosition(int newValue);
    IMS getIms();
    void setIms(IMS newTarget);
    Set getPatches();
    Patch createPatchInPatches(int newId);
    void deleteFromPatches(Patch myObjectToDelete);
    IWS getOrginator();
    void setOrginator(IWS newTarget);
    void nullifyOrginator();
}

//----------------------------------------------------------------------------
