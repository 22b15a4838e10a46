package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Agency;
import net.rendara.ims.common.domain.AgencyImpl;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.AgencyService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Handles the client-side communication with the {@link AgencyServiceImpl}.
 */
public class AgencyServiceProxy extends ServiceProxy implements AgencyService {
	
	/**
	 * Copies the server handles, remote flag and client service ref from the given proxy, so this
	 * proxy talks to the same server as the one that created it.
	 */
	public AgencyServiceProxy(ServiceProxy aP, ServiceRef sRef) {
		super(aP,sRef);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.AgencyService#getAgency(java.lang.Integer)
	 */
	public Agency getAgency(Integer agencyId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(agencyId);
		// The cast happens outside executeCommand's exception wrapping, so a reply of another type
		// surfaces as ClassCastException, not ServerException.
		return (Agency)this.executeCommand("getAgency", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.AgencyService#getAllAgencies()
	 */
	public ArrayList getAllAgencies() throws ServerException {
		ArrayList params = new ArrayList();
		return(ArrayList)this.executeCommand("getAllAgencies", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.AgencyService#addAgency(net.rendara.ims.common.domain.AgencyImpl)
	 */
	public Agency addAgency(AgencyImpl agency) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(agency);
		return (Agency)this.executeCommand("addAgency", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.AgencyService#deleteAgency(java.lang.Integer)
	 */
	public void deleteAgency(Integer agencyId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(agencyId);
		this.executeCommand("deleteAgency", params);
	}

}
