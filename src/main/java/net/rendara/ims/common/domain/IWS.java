/*
 * Public view of a workstation: an alias and a mute-patches flag, a parent agency, a single
 * interop group, and two to-many links, its channels and the incidents it originates, each changed
 * through add and remove calls.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

//----------------------------------------------------------------------------
public interface IWS extends SrnObject
{
    String getAlias();
    void setAlias(String newValue);
    public boolean getMutePatches();
    public void setMutePatches(boolean newValue);
    Agency getAgency();
    void setAgency(Agency newTarget);
    InteropGroup getInteropGroup();
    void setInteropGroup(InteropGroup newTarget);
    Set getChannels();
    void addToChannels(Channel newTarget);
    void removeFromChannels(Channel targetToRemove);
    Set getIncidents();
    void addToIncidents(Incident newTarget);
    void removeFromIncidents(Incident targetToRemove);
}

//----------------------------------------------------------------------------
