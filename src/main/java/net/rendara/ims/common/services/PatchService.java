/*
 * Service contract for patches and their channel membership: get by id, list all or by incident
 * id, add and delete. It also adds or removes a channel given the patch and channel ids. Each
 * declared method can throw ServerException.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Patch;
import net.rendara.ims.common.exceptions.ServerException;

public interface PatchService extends Service {

    Patch getPatch(Integer id) throws ServerException;

    ArrayList getAllPatches() throws ServerException;

    ArrayList getAllPatchesByIncident(Integer incidentId) throws ServerException;

    Patch addPatch(Patch patch) throws ServerException;

    void deletePatch(Integer id) throws ServerException;

    void addChannelToPatch(Integer patchId, Integer channelId) throws ServerException;

    void removeChannelFromPatch(Integer patchId, Integer channelId) throws ServerException;

}
