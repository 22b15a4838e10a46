/*
 * Exposes a reference to the event service, which can fail with ServerException.
 */
package net.rendara.ims.common.services;

import net.rendara.ims.common.exceptions.ServerException;

public interface ClientService extends Service {

    ServiceRef getEventService() throws ServerException;
}
