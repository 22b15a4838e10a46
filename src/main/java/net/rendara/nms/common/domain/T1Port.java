/*
 * T1 port with one T1Card parent and a set of DS0 children created through it.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface T1Port extends Interface
{

  T1Card getT1Card();

  void setT1Card(T1Card newTarget);

  Set getDs0s();

  DS0 createDS0InDs0s(long id);

  void deleteFromDs0s(DS0 myObjectToDelete);

}
