/*
 * Server-side session object that login hands back to the client. It holds the user's profile and
 * the four manager services the client reaches, each supplied through a setter and returned as-is,
 * or null if never set. SmartLinkServerImpl.login stores it in its session map keyed by hashCode.
 * ServiceImpl uses the same hashCode as the service id, so logout and later commands find the
 * session again through its reference id.
 */
package net.rendara.nms.server.impls;

import net.rendara.nms.common.domain.UserProfile;
import net.rendara.nms.common.services.ClientSession;
import net.rendara.nms.common.services.SiteManager;
import net.rendara.nms.common.services.SubscriberManager;
import net.rendara.nms.common.services.TalkGroupManager;
import net.rendara.nms.common.services.UserManager;

/**
 * ClientSessionImpl.java
 */
public class ClientSessionImpl extends ServiceImpl implements ClientSession
{
	/**
	 * Set by login before the session is stored; login's duplicate-user scan and logout both read
	 * its username, so every stored session needs one.
	 */
	private UserProfile userProfile;
	private SiteManager siteManager;
	private SubscriberManager subscriberManager;
	private TalkGroupManager talkGroupManager;
	private UserManager userManager;

	public UserProfile getUserProfile()
	{
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile)
	{
		this.userProfile = userProfile;
	}

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.ClientSession#getSiteManager()
     */
    public SiteManager getSiteManager()
    {
        return siteManager;
    }

    public void setSiteManager(SiteManager siteManager)
    {
        this.siteManager = siteManager;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.ClientSession#getSubscriberManager()
     */
    public SubscriberManager getSubscriberManager()
    {
        return subscriberManager;
    }

    public void setSubscriberManager(SubscriberManager subscriberManager)
    {
        this.subscriberManager = subscriberManager;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.ClientSession#getTalkGroupManager()
     */
    public TalkGroupManager getTalkGroupManager()
    {
        return talkGroupManager;
    }

    public void setTalkGroupManager(TalkGroupManager talkGroupManager)
    {
        this.talkGroupManager = talkGroupManager;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.ClientSession#getUserManager()
     */
    public UserManager getUserManager()
    {
        return userManager;
    }

    public void setUserManager(UserManager userManager)
    {
        this.userManager = userManager;
    }
}
