/*
 * Defines the five numeric attributes that every domain object shares, each with a getter and a
 * setter, on top of BossElement.
 */
package net.rendara.nms.common.domain;

import com.codac.gri.common.BossElement;

/**
 * Root interface of the domain business objects.
 */
public interface SrnObject extends BossElement {

  public long getId();
  public void setId(long newValue);

  public long getSeqNumber();
  public void setSeqNumber(long newValue);

  public long getType();
  public void setType(long newValue);

  public long getBornOn();
  public void setBornOn(long newValue);

  public long getLastUpdate();
  public void setLastUpdate(long newValue);
}
