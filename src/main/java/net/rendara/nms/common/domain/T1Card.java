/*
 * Card type extending CPCICard that owns T1Port children created through it.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface T1Card extends CPCICard
{

  Set getT1Ports();

  T1Port createT1PortInT1Ports(long id);

  void deleteFromT1Ports(T1Port myObjectToDelete);

}
