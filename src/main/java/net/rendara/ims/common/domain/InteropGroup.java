/*
 * Public contract for a group that owns interop group links, has one Agency parent and holds
 * workstations, each of which can sit in one group at a time.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public interface InteropGroup extends net.rendara.ims.common.domain.SrnObject {

  public java.util.Set getInteropGroupLinks();

  /**
   * A link can only be made with a console operator; the implementation throws when it is null.
   */
  public net.rendara.ims.common.domain.InteropGroupLink createInteropGroupLinkInInteropGroupLinks(int id,
    net.rendara.ims.common.domain.ConsoleOperator consoleOperator);

  public void deleteFromInteropGroupLinks(net.rendara.ims.common.domain.InteropGroupLink myObjectToDelete);

  public net.rendara.ims.common.domain.Agency getAgency();

  public void setAgency(net.rendara.ims.common.domain.Agency newTarget);

  public java.util.Set getWorkstations();

  /**
   * Moving a workstation takes it out of any group it already belongs to.
   */
  public void addToWorkstations(net.rendara.ims.common.domain.IWS targetToAdd);

  public void removeFromWorkstations(net.rendara.ims.common.domain.IWS targetToRemove);

}
