/*
 * Stores a profile's username and password and its place under one System. setSystem moves it by
 * removing it from the old system's profile list and adding it to the new one. The old system is
 * read before the field is cleared.
 */
package net.rendara.nms.common.domain;

public class UserProfileImpl extends SrnObjectImpl implements UserProfile , UserProfilePvtIface
{
	/**
	 * Starts with no system, so setSystem throws until pvtSetSystem has attached one.
	 */
	public UserProfileImpl()
	{
		m_system = (System)null;
	}

	String m_username;

	public String getUsername()
	{
		return m_username;
	}

	public void setUsername(String newValue)
	{
		m_username = newValue;
	}

	String m_password;

	public String getPassword()
	{
		return m_password;
	}

	public void setPassword(String newValue)
	{
		m_password = newValue;
	}

	System m_system;

	public System getSystem()
	{
		return m_system;
	}

	// Moves this profile from its current system to the new one.
	public void setSystem(System newTarget)
	{
		System myOldParent = getSystem();
		if (myOldParent == null)
		{
			throw new RuntimeException("Child is not in association with a parent");
		}
		UserProfile mySource = (UserProfile)this;
		// Must be read before pvtNullifySystem on the next lines clears m_system.
		SystemPvtIface pvtTargetIface = (SystemPvtIface)m_system;
		UserProfilePvtIface pvtSourceIface = (UserProfilePvtIface)this;
		pvtSourceIface.pvtNullifySystem();
		pvtTargetIface.pvtRemoveFromUserProfiles(mySource);
		pvtTargetIface = (SystemPvtIface)newTarget;
		pvtSourceIface.pvtSetSystem(newTarget);
		pvtTargetIface.pvtAddToUserProfiles(mySource);
	}

	public void pvtSetSystem(System newTarget)
	{
		m_system = newTarget;
	}

	public void pvtNullifySystem()
	{
		m_system = (System)null;
	}

	public void pvtDeleteChildOfSystem()
	{
		deleteThis();
	}

	public void deleteThis()
	{
	}
}
