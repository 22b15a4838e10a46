/*
 * Service contract for channels: lookup by id, a full listing, listings filtered by agency id or
 * by patch id, add and delete. Lists come back as raw ArrayLists, and each declared method can
 * throw ServerException.
 */
package net.rendara.ims.common.services;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Channel;
import net.rendara.ims.common.domain.ChannelImpl;
import net.rendara.ims.common.exceptions.ServerException;

public interface ChannelService extends Service {

    Channel getChannel(Integer id) throws ServerException;

    ArrayList getAllChannels() throws ServerException;

    ArrayList getAllChannelsByAgency(Integer agencyId) throws ServerException;

    ArrayList getAllChannelsByPatch(Integer patchId) throws ServerException;

    Channel addChannel(ChannelImpl channel) throws ServerException;

    void deleteChannel(Integer id) throws ServerException;
}
