/*
 * Groups the four manager services a logged-in client reaches through its session.
 */
package net.rendara.nms.common.services;

/**
 * ClientSession.java
 */
public interface ClientSession extends Service
{
	public SiteManager getSiteManager();
	public SubscriberManager getSubscriberManager();
	public TalkGroupManager getTalkGroupManager();
	public UserManager getUserManager();

}
