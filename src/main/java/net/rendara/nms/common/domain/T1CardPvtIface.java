package net.rendara.nms.common.domain;

import java.util.Set;

/**
* Package-private interface giving related domain classes access to the
* relationship internals of a T1Card.
*/
interface T1CardPvtIface extends CPCICardPvtIface
{
  //
  //	child relationships
  //

void pvtAddToT1Ports(T1Port newTarget);
void pvtRemoveFromT1Ports(T1Port targetToRemove);
  /**
   * Replaces the port set by reference, without a copy.
   */
  void setT1Ports(Set newTarget);
}
