/*
 * Public view of an IMS root: a base multicast address, an alias, and two owned collections,
 * incidents and agencies, whose members are created and deleted through it rather than attached
 * from outside.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

//----------------------------------------------------------------------------
public interface IMS extends SrnObject
{

    int getBaseMulticastAddr();
    void setBaseMulticastAddr(int newValue);
    String getAlias();
    void setAlias(String newValue);
    Set getIncidents();
    Incident createIncidentInIncidents(int newId);
    void deleteFromIncidents(Incident myObjectToDelete);
    Set getAgencies();
    Agency createAgencyInAgencies(int newId);
    void deleteFromAgencies(Agency myObjectToDelete);
}

//----------------------------------------------------------------------------
