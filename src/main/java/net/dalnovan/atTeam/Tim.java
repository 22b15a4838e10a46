/*
 * Declares three adhoc talk group operations; loading may throw any checked exception.
 */
package net.dalnovan.atTeam;

public interface Tim {
	boolean isInvitedAdhocTalkGroup(String name);
	
	void takeAllAdhocTalkGroupsOffline();
	
	void loadAllAdhocTalkGroups() throws Exception;
}
