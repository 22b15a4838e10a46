/*
 * Public view of a talk group: plain attribute getters and setters, a System parent link and a set
 * of TalkGroupLink entries. Unlike System, which makes links through its creators, this interface
 * changes its link set with add and remove calls that take existing links.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface TalkGroup extends SrnObject
{

  long getAdminStatus();

  void setAdminStatus(long adminStatus);

  String getName();

  void setName(String name);

  long getType();

  void setType(long type);

  long getHoldTime();

  void setHoldTime(long holdTime);

  long getHogWindow();

  void setHogWindow(long hogWindow);

  long getHogLimit();

  void setHogLimit(long hogLimit);

  long getCallLimit();

  void setCallLimit(long callLimit);

  long getRequireAll();

  void setRequireAll(long requireAll);

  /**
   * excludeConsole, consoleBargein and interRing are the only booleans; every other numeric
   * attribute here is a long.
   */
  boolean getExcludeConsole();

  void setExcludeConsole(boolean excludeConsole);

  long getTone1();

  void setTone1(long tone1);

  long getDuration1();

  void setDuration1(long duration1);

  long getTone2();

  void setTone2(long tone2);

  long getDuration2();

  void setDuration2(long duration2);

  boolean getConsoleBargein();

  void setConsoleBargein(boolean consoleBargein);

  boolean getInterRing();

  void setInterRing(boolean interRing);

  long getVoiceMailTimeOut();

  void setVoiceMailTimeOut(long voiceMailTimeOut);

  System getSystem();

  void setSystem(System system);

  Set getTalkGroupLinks();

  void addToTalkGroupLinks(TalkGroupLink talkGroupLink);

  void removeFromTalkGroupLinks(TalkGroupLink talkGroupLink);

}
