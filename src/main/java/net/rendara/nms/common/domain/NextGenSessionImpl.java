/*
 * Acts as the session that creates top-level domain objects: each create method builds a new
 * instance, gives it the requested id and stores this session in its fMyBossSession field, which
 * SrnObjectImpl later returns as the coordinator. The lifecycle and transaction methods do
 * nothing, getSubSystemState always reports Start, and these methods keep no record of the objects
 * they create.
 */
package net.rendara.nms.common.domain;

import com.codac.gri.common.BossStateEnu;

import java.util.ArrayList;

public class NextGenSessionImpl implements NextGenSession, NextGenSessionPvtIface{
  ArrayList m__Elements;

  public BossStateEnu getSubSystemState() { return BossStateEnu.Start;}

  public void initialize(String initializationString) {   }

  public void finalize() {}

  public void startTransaction() {  }

  public void commitTransaction() {  }

  public void abortTransaction() {  }


  public String getUniqueId() {
    // very simple implementation
    return "12345";
  }


  public Network createNetwork(long id) {
    NetworkImpl myNewInstanceAsUwJClass = new NetworkImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.fMyBossSession = this;
    return myNewInstanceAsUwJClass;
  }

  public Interface createInterface(long id) {
    InterfaceImpl myNewInstanceAsUwJClass = new InterfaceImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.fMyBossSession = this;
    return myNewInstanceAsUwJClass;
  }

  public SrnObject createSrnObject(long id) {
    SrnObjectImpl myNewInstanceAsUwJClass = new SrnObjectImpl();
    myNewInstanceAsUwJClass.setId(id);
    myNewInstanceAsUwJClass.fMyBossSession = this;
    return myNewInstanceAsUwJClass;
  }

}
