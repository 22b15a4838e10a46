/*
 * Service contract for incidents: lookup by id or by patch id, a full listing, add and delete.
 * getIncidentByPatch returns a single Incident, and each declared method can throw
 * ServerException.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Incident;
import net.rendara.ims.common.domain.IncidentImpl;
import net.rendara.ims.common.exceptions.ServerException;

public interface IncidentService extends Service {

    Incident getIncident(Integer id) throws ServerException;

    Incident getIncidentByPatch(Integer patchId) throws ServerException;
    
    ArrayList getAllIncidents() throws ServerException;

    Incident addIncident(IncidentImpl incident) throws ServerException;

    void deleteIncident(Integer id) throws ServerException;

}
