/*
 * Common contract for domain objects that carry a name and an integer id, on top of BossElement.
 */
package net.rendara.ims.common.domain;

public interface SrnObject extends com.codac.gri.common.BossElement
{
  public String getName();
  public void setName(String newValue);
  public int getId();
  public void setId(int newValue);
}
