/*
 * Service contract to get, list, add and delete IMS records by integer id; each declared method
 * can throw ServerException.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.domain.IMS;
import net.rendara.ims.common.domain.IMSImpl;
import net.rendara.ims.common.exceptions.ServerException;

public interface ImsService extends Service {
    IMS getIms(Integer id) throws ServerException;

    ArrayList getAllImss() throws ServerException;

    IMS addIms(IMSImpl ims) throws ServerException;

    void deleteIms(Integer id) throws ServerException;
}
