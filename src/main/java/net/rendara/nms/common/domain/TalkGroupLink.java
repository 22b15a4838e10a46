/*
 * Public contract for an object tied to a System and to at most one TalkGroup, whose talk group
 * reference can be cleared.
 */
package net.rendara.nms.common.domain;

public interface TalkGroupLink extends SrnObject
{
	long getAdminStatus();

	void setAdminStatus(long newValue);

	System getSystem();

	void setSystem(System newTarget);

	TalkGroup getTalkGroup();

	void setTalkGroup(TalkGroup newTarget);

	void nullifyTalkGroup();

}
