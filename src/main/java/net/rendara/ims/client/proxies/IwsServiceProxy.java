package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.domain.IWS;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.IwsService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Handles the client-side communication with the {@link IwsServiceImpl}.
 */
public class IwsServiceProxy extends ServiceProxy implements IwsService {
	
	/**
	 * Inherits the creating proxy's server handles, remote flag and client service ref.
	 */
	public IwsServiceProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP, sRef);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IwsService#getIws(java.lang.Integer)
	 */
	public IWS getIws(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		return (IWS)executeCommand("getIws", params);
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IwsService#getAllIwss()
	 */
	public ArrayList getAllIwss() throws ServerException {
		ArrayList params = new ArrayList();
		// There are no arguments, so the list is empty, and because the reply is only cast to
		// ArrayList, a null reply comes back as null.
		return (ArrayList)executeCommand("getAllIwss", params);
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IwsService#getAllIwssByAgency(java.lang.Integer)
	 */
	public ArrayList getAllIwssByAgency(Integer agencyId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(agencyId);
		// The agency id is the only parameter, so the request carries it as the single list
		// element.
		return (ArrayList)executeCommand("getAllIwssByAgency", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IwsService#addIws(net.rendara.ims.common.domain.IWS)
	 */
	public IWS addIws(IWS iws) throws ServerException {
		// Not supported by the proxy; always returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.IwsService#deleteIws(java.lang.Integer)
	 */
	public void deleteIws(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		executeCommand("deleteIws", params);
	}

}
