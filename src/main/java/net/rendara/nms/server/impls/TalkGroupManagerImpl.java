package net.rendara.nms.server.impls;

import java.util.ArrayList;

import net.rendara.nms.common.domain.TalkGroup;
import net.rendara.nms.common.services.TalkGroupManager;

/**
 * Reached through executeCommand when the command's service name resolves to a bean of this class.
 */
public class TalkGroupManagerImpl extends ServiceImpl
	implements TalkGroupManager
{
	public TalkGroupManagerImpl()
	{
	}

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.TalkGroupManager#getTalkGroup(java.lang.String)
     */
    public TalkGroup getTalkGroup(String talkGroupName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.TalkGroupManager#getAllTalkGroups(java.lang.String)
     */
    public ArrayList getAllTalkGroups(String domainName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rendara.nms.common.services.TalkGroupManager#addTalkGroup(net.rendara.nms.common.domain.TalkGroup)
     */
    public TalkGroup addTalkGroup(TalkGroup talkGroup)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rendara.nms.common.services.TalkGroupManager#updateTalkGroup(net.rendara.nms.common.domain.TalkGroup)
     */
    public TalkGroup updateTalkGroup(TalkGroup talkGroup)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rendara.nms.common.services.TalkGroupManager#deleteTalkGroup(java.lang.String)
     */
    public void deleteTalkGroup(String talkGroupName)
    {
        // TODO Auto-generated method stub
    }
}
