package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.domain.IMS;
import net.rendara.ims.common.domain.IMSImpl;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ImsService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Handles the client-side communication with the {@link ImsServiceImpl}.
 */
public class ImsServiceProxy extends ServiceProxy implements ImsService {
	
	/**
	 * Shares the creating proxy's server handles, remote flag and client service ref.
	 */
	public ImsServiceProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP,sRef);
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ImsService#getIms(java.lang.Integer)
	 */
	public IMS getIms(Integer imsId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(imsId);
		return (IMS)executeCommand("getIms",params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ImsService#getAllImss()
	 */
	public ArrayList getAllImss() throws ServerException {
		ArrayList params = new ArrayList();
		return (ArrayList)executeCommand("getAllImss",params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ImsService#addIms(net.rendara.ims.common.domain.IMSImpl)
	 */
	public IMS addIms(IMSImpl ims) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(ims);
		// The argument is sent as the only parameter, and the caller receives the server's reply
		// cast to IMS.
		return (IMS)executeCommand("addIms",params);
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ImsService#deleteIms(java.lang.Integer)
	 */
	public void deleteIms(Integer imsId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(imsId);
		// The reply value is discarded, but failures still arrive as ServerException from
		// executeCommand.
		executeCommand("deleteIms",params);
	}

}
