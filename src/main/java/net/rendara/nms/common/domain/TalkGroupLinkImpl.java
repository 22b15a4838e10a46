/*
 * Implements the link side of the talk group association and the child side of its System
 * association. setTalkGroup and nullifyTalkGroup update this link's pointer and the talk group's
 * link set together through the one-sided pvt methods on both objects. pvtSetTalkGroup and
 * pvtNullifyTalkGroup change only the pointer.
 */
package net.rendara.nms.common.domain;

public class TalkGroupLinkImpl extends SrnObjectImpl implements TalkGroupLink , TalkGroupLinkPvtIface
{
	public TalkGroupLinkImpl()
	{
		m_system = (System)null;
		m_talkGroup = (TalkGroup)null;
	}

	long m_adminStatus;

	public long getAdminStatus()
	{
		return m_adminStatus;
	}

	public void setAdminStatus(long newValue)
	{
		m_adminStatus = newValue;
	}

	System m_system;

	public System getSystem()
	{
		return m_system;
	}

	// Moves this link from its current system to the new one.
	public void setSystem(System newTarget)
	{
		System myOldParent = getSystem();
		if (myOldParent == null)
		{
			throw new RuntimeException("Child is not in association with a parent");
		}
		TalkGroupLink mySource = (TalkGroupLink)this;
		// Captured before pvtNullifySystem clears m_system, because the removal needs the old
		// system.
		SystemPvtIface pvtTargetIface = (SystemPvtIface)m_system;
		TalkGroupLinkPvtIface pvtSourceIface = (TalkGroupLinkPvtIface)this;
		pvtSourceIface.pvtNullifySystem();
		pvtTargetIface.pvtRemoveFromTalkGroupLinks(mySource);
		pvtTargetIface = (SystemPvtIface)newTarget;
		pvtSourceIface.pvtSetSystem(newTarget);
		pvtTargetIface.pvtAddToTalkGroupLinks(mySource);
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

	TalkGroup m_talkGroup;

	public TalkGroup getTalkGroup()
	{
		return m_talkGroup;
	}

	/**
	 * Null throws; use nullifyTalkGroup to clear. Passing the current talk group T is allowed: T
	 * first drops this link, then adds it back, leaving the same state without the exception
	 * addToTalkGroupLinks gives for a duplicate.
	 */
	public void setTalkGroup(TalkGroup newTarget)
	{
		if (newTarget == null)
		{
			throw new RuntimeException("Reference to instance is null");
		}
		TalkGroupLink myPubSourcePtrVar = (TalkGroupLink)this;
		TalkGroupLinkPvtIface myPvtSourcePtrVar = (TalkGroupLinkPvtIface)this;
		TalkGroup myPubTargetPtrVar = newTarget;
		TalkGroupPvtIface myPvtTargetPtrVar = (TalkGroupPvtIface)newTarget;
		TalkGroup myOldTargetIface = getTalkGroup();
		if (myOldTargetIface != null)
		{
			TalkGroupPvtIface myOldTargetPvtIface = (TalkGroupPvtIface)myOldTargetIface;
			myPvtSourcePtrVar.pvtNullifyTalkGroup();
			myOldTargetPvtIface.pvtRemoveFromTalkGroupLinks(myPubSourcePtrVar);
		}
		myPvtSourcePtrVar.pvtSetTalkGroup(myPubTargetPtrVar);
		myPvtTargetPtrVar.pvtAddToTalkGroupLinks(myPubSourcePtrVar);
	}

	/**
	 * Does nothing when no talk group is set; otherwise clears the pointer and removes this link
	 * from the old talk group's set.
	 */
	public void nullifyTalkGroup()
	{
		TalkGroup myOldPubTargetIface = getTalkGroup();
		if (myOldPubTargetIface == null)
		{
			return;
		}
		TalkGroupPvtIface myOldTargetPvtIface = (TalkGroupPvtIface)myOldPubTargetIface;
		TalkGroupLink myPubSourcePtrVar = (TalkGroupLink)this;
		TalkGroupLinkPvtIface myPvtSourcePtrVar = (TalkGroupLinkPvtIface)this;
		TalkGroup myPubTargetPtrVar = myOldPubTargetIface;
		TalkGroupPvtIface myPvtTargetPtrVar = (TalkGroupPvtIface)myOldPubTargetIface;
		myPvtSourcePtrVar.pvtNullifyTalkGroup();
		myPvtTargetPtrVar.pvtRemoveFromTalkGroupLinks(myPubSourcePtrVar);
	}

	/**
	 * One-sided: leaves the talk group's link set unchanged.
	 */
	public void pvtSetTalkGroup(TalkGroup newTarget)
	{
		m_talkGroup = newTarget;
	}

	public void pvtNullifyTalkGroup()
	{
		m_talkGroup = (TalkGroup)null;
	}

	public void deleteThis()
	{
	}
}
