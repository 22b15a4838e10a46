/*
 * Narrow interface for changing one side of a System's links; each add, remove or set call updates
 * only the system, so the caller must update the other end itself, as SystemImpl's creators do.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

/**
* Package-private interface giving related domain classes access to the
* relationship internals of a System.
*/
interface SystemPvtIface extends SrnObjectPvtIface
{
  //
  //	parent relationship
  //
  void pvtSetNetwork(Network newTarget);

  void pvtNullifyNetwork();

  /**
   * In SystemImpl this only runs the empty deleteThis hook.
   */
  void pvtDeleteChildOfNetwork();


  //
  //	child relationships
  //

void pvtAddToRfsss(RFSS newTarget);
void pvtRemoveFromRfsss(RFSS targetToRemove);
  /**
   * The set methods replace the whole set, not single members.
   */
  void setRfsss(Set newTarget);
void pvtAddToUserProfiles(UserProfile newTarget);
void pvtRemoveFromUserProfiles(UserProfile targetToRemove);
  void setUserProfiles(Set newTarget);
void pvtAddToTalkGroups(TalkGroup newTarget);
void pvtRemoveFromTalkGroups(TalkGroup targetToRemove);
  void setTalkGroups(Set newTarget);
void pvtAddToTalkGroupLinks(TalkGroupLink newTarget);
void pvtRemoveFromTalkGroupLinks(TalkGroupLink targetToRemove);
  void setTalkGroupLinks(Set newTarget);
void pvtAddToSubscribers(Subscriber newTarget);
void pvtRemoveFromSubscribers(Subscriber targetToRemove);
  void setSubscribers(Set newTarget);
void pvtAddToSubscriberGroups(SubscriberGroup newTarget);
void pvtRemoveFromSubscriberGroups(SubscriberGroup targetToRemove);
  void setSubscriberGroups(Set newTarget);
}
