/*
 * Base for the domain objects, holding a name, an id and the session returned as the boss
 * coordinator. The composition methods treat every object as its own root and parent, with no
 * parent role.
 */
package net.rendara.ims.common.domain;

public class SrnObjectImpl implements SrnObject, SrnObjectPvtIface
{
  /**
   * getBossCoordinator returns this as a BossCoordinator, so ImsSession must be assignable to that
   * type.
   */
  ImsSession fMyBossSession;
  String name;
  int id;
  public SrnObjectImpl()
  {
    super();
  }
  public void deleteThis()
  {
  }
  public String getName()
  {
    return name;
  }
  public void setName(String newValue)
  {
    name = newValue;
  }
  public int getId()
  {
    return id;
  }
  public void setId(int newValue)
  {
    id = newValue;
  }
  public com.codac.gri.common.BossCoordinator getBossCoordinator()
  {
    return fMyBossSession;
  }
  public com.codac.gri.common.BossElement getCompositionRootElement()
  {
    return this;
  }
  public com.codac.gri.common.GriObject getCompositionParent()
  {
    return this;
  }
  public String getCompositionParentRole()
  {
    return null;
  }
  public String getUniqueId()
  {
    return "12345";
  }
}
