/*
 * Public contract for a user profile: its username, its password and its owning System.
 */
package net.rendara.nms.common.domain;

public interface UserProfile extends SrnObject
{
	String getUsername();

	void setUsername(String newValue);

	String getPassword();

	void setPassword(String newValue);

	System getSystem();

	void setSystem(System newTarget);

}
