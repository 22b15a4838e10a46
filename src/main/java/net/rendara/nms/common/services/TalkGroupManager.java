/*
 * Declares talk group operations: fetch and delete by talk group name, list per domain name as a
 * raw ArrayList, and add or update returning a TalkGroup.
 */
package net.rendara.nms.common.services;

import java.util.ArrayList;

import net.rendara.nms.common.domain.TalkGroup;

/**
 * TalkGroupManager.java
 */
public interface TalkGroupManager extends Service
{
    public TalkGroup getTalkGroup(String talkGroupName);
    public ArrayList getAllTalkGroups(String domainName);
    public TalkGroup addTalkGroup(TalkGroup talkGroup);
    public TalkGroup updateTalkGroup(TalkGroup talkGroup);
    public void deleteTalkGroup(String talkGroupName);
}
