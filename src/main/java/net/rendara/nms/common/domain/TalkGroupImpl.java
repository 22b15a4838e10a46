/*
 * Holds a talk group's settings as plain get/set pairs and keeps two associations consistent with
 * the objects at their other end: the owning System and a set of TalkGroupLink objects.
 * addToTalkGroupLinks, removeFromTalkGroupLinks and setSystem check their input, then call
 * one-sided pvt methods on this object and on the other object's SystemPvtIface or
 * TalkGroupLinkPvtIface in a fixed order. Each pvt method touches a single field, so a change made
 * through pvt methods alone leaves the two sides disagreeing.
 */
package net.rendara.nms.common.domain;

import java.util.HashSet;
import java.util.Set;

public class TalkGroupImpl extends SrnObjectImpl implements TalkGroup , TalkGroupPvtIface
{
	/**
	 * A new talk group has no system, so setSystem throws until pvtSetSystem has attached one; the
	 * link set starts empty.
	 */
	public TalkGroupImpl()
	{
		m_system = (System)null;
		m_talkGroupLinks = new HashSet();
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

	String m_name;

	public String getName()
	{
		return m_name;
	}

	public void setName(String newValue)
	{
		m_name = newValue;
	}

	long m_type;

	public long getType()
	{
		return m_type;
	}

	public void setType(long newValue)
	{
		m_type = newValue;
	}

	long m_holdTime;

	public long getHoldTime()
	{
		return m_holdTime;
	}

	public void setHoldTime(long newValue)
	{
		m_holdTime = newValue;
	}

	long m_hogWindow;

	public long getHogWindow()
	{
		return m_hogWindow;
	}

	public void setHogWindow(long newValue)
	{
		m_hogWindow = newValue;
	}

	long m_hogLimit;

	public long getHogLimit()
	{
		return m_hogLimit;
	}

	public void setHogLimit(long newValue)
	{
		m_hogLimit = newValue;
	}

	long m_callLimit;

	public long getCallLimit()
	{
		return m_callLimit;
	}

	public void setCallLimit(long newValue)
	{
		m_callLimit = newValue;
	}

	long m_requireAll;

	public long getRequireAll()
	{
		return m_requireAll;
	}

	public void setRequireAll(long newValue)
	{
		m_requireAll = newValue;
	}

	boolean m_excludeConsole;

	public boolean getExcludeConsole()
	{
		return m_excludeConsole;
	}

	public void setExcludeConsole(boolean newValue)
	{
		m_excludeConsole = newValue;
	}

	long m_tone1;

	public long getTone1()
	{
		return m_tone1;
	}

	public void setTone1(long newValue)
	{
		m_tone1 = newValue;
	}

	long m_duration1;

	public long getDuration1()
	{
		return m_duration1;
	}

	public void setDuration1(long newValue)
	{
		m_duration1 = newValue;
	}

	long m_tone2;

	public long getTone2()
	{
		return m_tone2;
	}

	public void setTone2(long newValue)
	{
		m_tone2 = newValue;
	}

	long m_duration2;

	public long getDuration2()
	{
		return m_duration2;
	}

	public void setDuration2(long newValue)
	{
		m_duration2 = newValue;
	}

	boolean m_consoleBargein;

	public boolean getConsoleBargein()
	{
		return m_consoleBargein;
	}

	public void setConsoleBargein(boolean newValue)
	{
		m_consoleBargein = newValue;
	}

	boolean m_interRing;

	public boolean getInterRing()
	{
		return m_interRing;
	}

	public void setInterRing(boolean newValue)
	{
		m_interRing = newValue;
	}

	long m_voiceMailTimeOut;

	public long getVoiceMailTimeOut()
	{
		return m_voiceMailTimeOut;
	}

	public void setVoiceMailTimeOut(long newValue)
	{
		m_voiceMailTimeOut = newValue;
	}

	System m_system;

	public System getSystem()
	{
		return m_system;
	}

	// Moves this talk group from its current system to the new one.
	public void setSystem(System newTarget)
	{
		System myOldParent = getSystem();
		if (myOldParent == null)
		{
			throw new RuntimeException("Child is not in association with a parent");
		}
		TalkGroup mySource = (TalkGroup)this;
		// The old system must be read here, before pvtNullifySystem clears m_system on the next
		// lines; swapping the order would leave a null reference for the removal call.
		SystemPvtIface pvtTargetIface = (SystemPvtIface)m_system;
		TalkGroupPvtIface pvtSourceIface = (TalkGroupPvtIface)this;
		pvtSourceIface.pvtNullifySystem();
		pvtTargetIface.pvtRemoveFromTalkGroups(mySource);
		pvtTargetIface = (SystemPvtIface)newTarget;
		pvtSourceIface.pvtSetSystem(newTarget);
		pvtTargetIface.pvtAddToTalkGroups(mySource);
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

	/**
	 * Links whose talk group pointer is this object, as kept by addToTalkGroupLinks,
	 * removeFromTalkGroupLinks and the link's own setTalkGroup and nullifyTalkGroup.
	 */
	Set m_talkGroupLinks;

	/**
	 * Returns a copy, so adding to or removing from the result does not change the association;
	 * use addToTalkGroupLinks or removeFromTalkGroupLinks for that.
	 */
	public Set getTalkGroupLinks()
	{
		return new HashSet(m_talkGroupLinks);
	}

	/**
	 * Example: link L belongs to A, and B.addToTalkGroupLinks(L) runs; L is not in B's set, so
	 * nothing throws; L.getTalkGroup() is A, so A drops L and L's pointer is cleared; then B adds
	 * L and L points to B. Adding a link that is already in this set throws instead of doing
	 * nothing.
	 */
	public void addToTalkGroupLinks(TalkGroupLink newTarget)
	{
		if (newTarget == null)
		{
			throw new RuntimeException("New target is null, use Nullify instead");
		}
		TalkGroup myPubSourcePtrVar = (TalkGroup)this;
		TalkGroupPvtIface myPvtSourcePtrVar = (TalkGroupPvtIface)this;
		TalkGroupLink myPubTargetPtrVar = newTarget;
		TalkGroupLinkPvtIface myPvtTargetPtrVar = (TalkGroupLinkPvtIface)newTarget;
		boolean weAreInRepr = pvtMvValidateIsInReprTalkGroupLinks(myPubTargetPtrVar);
		if (weAreInRepr)
		{
			throw new RuntimeException("Instance is already in association");
		}
		// Detach the link from the talk group it currently belongs to
		TalkGroup myOldSourcePubIfacePtr = myPubTargetPtrVar.getTalkGroup();
		if (myOldSourcePubIfacePtr != null)
		{
			TalkGroupPvtIface myOldSourcePvtIfacePtr = (TalkGroupPvtIface)myOldSourcePubIfacePtr;
			myOldSourcePvtIfacePtr.pvtRemoveFromTalkGroupLinks(myPubTargetPtrVar);
			myPvtTargetPtrVar.pvtNullifyTalkGroup();
		}
		myPvtSourcePtrVar.pvtAddToTalkGroupLinks(myPubTargetPtrVar);
		myPvtTargetPtrVar.pvtSetTalkGroup(myPubSourcePtrVar);
	}

	/**
	 * Throws for a link not in this set, including one that belongs to another talk group;
	 * otherwise clears both sides, leaving the link with no talk group.
	 */
	public void removeFromTalkGroupLinks(TalkGroupLink targetToRemove)
	{
		if (targetToRemove == null)
		{
			throw new RuntimeException("Input is null, use Nullify instead of Set");
		}
		TalkGroup myPubSourcePtrVar = (TalkGroup)this;
		TalkGroupPvtIface myPvtSourcePtrVar = (TalkGroupPvtIface)this;
		TalkGroupLink myPubTargetPtrVar = targetToRemove;
		TalkGroupLinkPvtIface myPvtTargetPtrVar = (TalkGroupLinkPvtIface)targetToRemove;
		boolean weAreInRepr = pvtMvValidateIsInReprTalkGroupLinks(myPubTargetPtrVar);
		if (!weAreInRepr)
		{
			throw new RuntimeException("Instance not in association");
		}
		myPvtSourcePtrVar.pvtRemoveFromTalkGroupLinks(myPubTargetPtrVar);
		myPvtTargetPtrVar.pvtNullifyTalkGroup();
	}

	public boolean pvtMvValidateIsInReprTalkGroupLinks(TalkGroupLink newTarget)
	{
		return m_talkGroupLinks.contains(newTarget);
	}

	/**
	 * One-sided: changes only this set and leaves the link's talk group pointer alone, so it must
	 * be paired with pvtSetTalkGroup or pvtNullifyTalkGroup on the link.
	 */
	public void pvtAddToTalkGroupLinks(TalkGroupLink newTarget)
	{
		m_talkGroupLinks.add(newTarget);
	}

	public void pvtRemoveFromTalkGroupLinks(TalkGroupLink targetToRemove)
	{
		m_talkGroupLinks.remove(targetToRemove);
	}

	/**
	 * Stores the given set itself, not a copy, and updates the talk group pointer of no link in
	 * the old or new set.
	 */
	public void setTalkGroupLinks(Set newTarget)
	{
		m_talkGroupLinks = newTarget;
	}

	public void deleteThis()
	{
	}
}
