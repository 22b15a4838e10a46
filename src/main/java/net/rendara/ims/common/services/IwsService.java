/*
 * Service contract for IWS records: get by id, list all or by agency id, add and delete. Each
 * declared method can throw ServerException.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.domain.IWS;
import net.rendara.ims.common.exceptions.ServerException;

public interface IwsService extends Service {

    IWS getIws(Integer id) throws ServerException;

    ArrayList getAllIwss() throws ServerException;

    ArrayList getAllIwssByAgency(Integer agencyId) throws ServerException;

    IWS addIws(IWS iws) throws ServerException;

    void deleteIws(Integer id) throws ServerException;

}
