/*
 * Base class that stores the shared numeric attributes and the owning session, and answers the
 * BossElement composition queries. Each object built by a create method receives fMyBossSession
 * from its creator, and getBossCoordinator hands that session back.
 */
package net.rendara.nms.common.domain;

import com.codac.gri.common.BossCoordinator;
import com.codac.gri.common.BossElement;
import com.codac.gri.common.GriObject;

public class SrnObjectImpl implements SrnObject, SrnObjectPvtIface {

  /**
   * Package-private so that creators in this package can assign it directly; it stays null for an
   * object built by its constructor alone.
   */
  NextGenSessionImpl fMyBossSession;

  long m_id;
  long m_seqNumber;
  long m_type;
  long m_bornOn;
  long m_lastUpdate;

  public long getId() {
    return m_id;
  }

  public void setId(long newValue) {
    m_id = newValue;
  }
  public long getSeqNumber() {
    return m_seqNumber;
  }

  public void setSeqNumber(long newValue) {
    m_seqNumber = newValue;
  }
  public long getType() {
    return m_type;
  }

  public void setType(long newValue) {
    m_type = newValue;
  }
  public long getBornOn() {
    return m_bornOn;
  }

  public void setBornOn(long newValue) {
    m_bornOn = newValue;
  }
  public long getLastUpdate() {
    return m_lastUpdate;
  }

  public void setLastUpdate(long newValue) {
    m_lastUpdate = newValue;
  }           

  public void deleteThis() {
  }


  public BossCoordinator getBossCoordinator() {
    return fMyBossSession;
  }
  public BossElement getCompositionRootElement() {
    return this;
  }
  /**
   * Each object names itself as both its root and its parent, not the RFSS or site that holds it.
   */
  public GriObject getCompositionParent() {
    return this;
  }
  public String getCompositionParentRole() {
    return null;
  }


  public String getUniqueId() {
  // very simple implementation
    return "12345";
  }
}
