package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Patch;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.PatchService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Handles the client-side communication with the {@link PatchServiceImpl}. 
 */
public class PatchServiceProxy extends ServiceProxy implements PatchService {
	
	/**
	 * Reuses the creating proxy's server handles, remote flag and client service ref.
	 */
	public PatchServiceProxy(ServiceProxy sP,ServiceRef sRef) {
		super(sP,sRef);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.PatchService#getPatch(java.lang.Integer)
	 */
	public Patch getPatch(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		return (Patch)executeCommand("getPatch", params);
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.PatchService#getAllPatches()
	 */
	public ArrayList getAllPatches() throws ServerException {
		ArrayList params = new ArrayList();
		return (ArrayList)executeCommand("getAllPatches", params);
	}
	
	public ArrayList getAllPatchesByIncident(Integer incidentId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(incidentId);
		// The incident id is sent as the sole parameter, and the reply is cast to ArrayList.
		return (ArrayList)executeCommand("getAllPatchesByIncident", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.PatchService#addPatch(net.rendara.ims.common.domain.Patch)
	 */
	public Patch addPatch(Patch patch) throws ServerException {
		// Not supported by the proxy; always returns null.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.PatchService#deletePatch(java.lang.Integer)
	 */
	public void deletePatch(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		executeCommand("deletePatch", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.PatchService#addChannelToPatch(java.lang.Integer, java.lang.Integer)
	 */
	public void addChannelToPatch(Integer channelId, Integer patchId) throws ServerException {
		ArrayList params = new ArrayList();
		// The channel id goes first and the patch id second, so swapping these lines changes the
		// meaning of the request without any compile error.
		params.add(channelId);
		params.add(patchId);
		executeCommand("addChannelToPatch", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.PatchService#removeChannelFromPatch(java.lang.Integer, java.lang.Integer)
	 */
	public void removeChannelFromPatch(Integer channelId, Integer patchId) throws ServerException {
		ArrayList params = new ArrayList();
		// Uses the same order as addChannelToPatch: the channel id, then the patch id.
		params.add(channelId);
		params.add(patchId);
		this.executeCommand("removeChannelFromPatch", params);
	}

}
