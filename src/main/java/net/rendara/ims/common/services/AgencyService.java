/*
 * Service contract to read, list, add and delete agencies by integer id. Each declared method can
 * throw ServerException, and the list call returns a raw ArrayList.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Agency;
import net.rendara.ims.common.domain.AgencyImpl;
import net.rendara.ims.common.exceptions.ServerException;

public interface AgencyService extends Service {
    Agency getAgency(Integer id) throws ServerException;

    ArrayList getAllAgencies() throws ServerException;

    Agency addAgency(AgencyImpl agency) throws ServerException;

    void deleteAgency(Integer id) throws ServerException;
}
