package net.rendara.nms.common.domain;

import java.util.Set;

/**
* Package-private interface giving related domain classes access to the
* relationship internals of a T1Port.
*/
interface T1PortPvtIface extends InterfacePvtIface
{
  //
  //	parent relationship
  //
  void pvtSetT1Card(T1Card newTarget);

  /**
   * Clears only the port's field; the card's set keeps the port until pvtRemoveFromT1Ports.
   */
  void pvtNullifyT1Card();

  void pvtDeleteChildOfT1Card();


  //
  //	child relationships
  //

void pvtAddToDs0s(DS0 newTarget);
void pvtRemoveFromDs0s(DS0 targetToRemove);
  void setDs0s(Set newTarget);
}
