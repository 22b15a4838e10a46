/*
 * Talk group proxy whose methods all return null or do nothing, without sending any command to the
 * server.
 */
package net.rendara.nms.client.proxies;

import java.util.ArrayList;

import net.rendara.nms.common.domain.TalkGroup;
import net.rendara.nms.common.services.TalkGroupManager;

public class TalkGroupManagerProxy extends ServiceProxy
  implements TalkGroupManager {

  public TalkGroup getTalkGroup(String name) {
    return null;
  }

  public ArrayList getAllTalkGroups(String domainName) {
    return null;
  }

  public TalkGroup addTalkGroup(TalkGroup talkGroup) {
    return null;
  }

  public TalkGroup updateTalkGroup(TalkGroup talkGroup) {
    return null;
  }

  public void deleteTalkGroup(String name) {
  }
}
