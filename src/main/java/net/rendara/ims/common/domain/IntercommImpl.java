/*
 * Takes all state and association handling from PatchImpl and overrides deleteThis with an empty
 * body.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public class IntercommImpl extends net.rendara.ims.common.domain.PatchImpl implements net.rendara.ims.common.domain.Intercomm,
  net.rendara.ims.common.domain.IntercommPvtIface {

  // Class constructor 
  public IntercommImpl() {
  }

  public void deleteThis() {}

}
