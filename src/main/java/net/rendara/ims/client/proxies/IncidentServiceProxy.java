package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Incident;
import net.rendara.ims.common.domain.IncidentImpl;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.IncidentService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Handles the client-side communication with the {@link IncidentServiceImpl}.
 */
public class IncidentServiceProxy extends ServiceProxy implements IncidentService {
	
	/**
	 * Picks up the server handles, remote flag and client service ref from the given proxy.
	 */
	public IncidentServiceProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP, sRef);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IncidentService#getIncident(java.lang.Integer)
	 */
	public Incident getIncident(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		// A null id is still added, so the list has one element and the server receives null.
		return (Incident)executeCommand("getIncident", params);
	}
	
	public Incident getIncidentByPatch(Integer patchId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(patchId);
		// Takes a patch id but returns a single Incident, cast from whatever the server replies.
		return (Incident)executeCommand("getIncidentByPatch", params);
	}
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IncidentService#getAllIncidents()
	 */
	public ArrayList getAllIncidents() throws ServerException {
		ArrayList params = new ArrayList();
		// An empty list is sent because this operation has no arguments.
		return (ArrayList)executeCommand("getAllIncidents", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IncidentService#addIncident(net.rendara.ims.common.domain.IncidentImpl)
	 */
	public Incident addIncident(IncidentImpl incident) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(incident);
		return (Incident)executeCommand("addIncident", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IncidentService#deleteIncident(java.lang.Integer)
	 */
	public void deleteIncident(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		executeCommand("deleteIncident", params);
	}

}
