package net.rendara.ims.client.proxies;

import java.util.ArrayList;

import net.rendara.ims.common.domain.Channel;
import net.rendara.ims.common.domain.ChannelImpl;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.ChannelService;
import net.rendara.ims.common.services.ServiceRef;

/**
 * Handles the client-side communication with the {@link ChannelServiceImpl}.
 */
public class ChannelServiceProxy extends ServiceProxy implements ChannelService {
	
	/**
	 * Takes the server handles, remote flag and client service ref from the given proxy instead of
	 * receiving them separately.
	 */
	public ChannelServiceProxy(ServiceProxy sP, ServiceRef sRef) {
		super(sP, sRef);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ChannelService#getChannel(java.lang.Integer)
	 */
	public Channel getChannel(Integer id) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(id);
		return(Channel)this.executeCommand("getChannel", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ChannelService#getAllChannels()
	 */
	public ArrayList getAllChannels() throws ServerException {
		ArrayList params = new ArrayList();
		// The list stays empty because this operation takes no arguments, and the reply comes back
		// as a raw ArrayList whose element types are not checked here.
		return (ArrayList)executeCommand("getAllChannels", params);
	}
	
	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ChannelService#getAllChannelsByAgency(java.lang.Integer)
	 */
	public ArrayList getAllChannelsByAgency(Integer agencyId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(agencyId);
		return (ArrayList)executeCommand("getAllChannelsByAgency", params);
	}
	
	public ArrayList getAllChannelsByPatch(Integer patchId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(patchId);
		// The operation name is the string sent in the Command, so renaming this Java method
		// leaves the request unchanged.
		return (ArrayList)executeCommand("getAllChannelsByPatch", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ChannelService#addChannel(net.rendara.ims.common.domain.ChannelImpl)
	 */
	public Channel addChannel(ChannelImpl channel) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(channel);
		return(Channel)this.executeCommand("addChannel", params);
	}

	/* (non-Javadoc)
	 * @see net.rendara.ims.common.services.ChannelService#deleteChannel(java.lang.Integer)
	 */
	public void deleteChannel(Integer channelId) throws ServerException {
		ArrayList params = new ArrayList();
		params.add(channelId);
		executeCommand("deleteChannel", params);
	}

}
