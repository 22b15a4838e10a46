/*
 * Public contract for a patch: a relative position and alias, owned patch links, channels that
 * each belong to one patch at a time, and an incident parent.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public interface Patch extends net.rendara.ims.common.domain.SrnObject {

  public int getRelPosition();

  public void setRelPosition(int newValue);

  public java.lang.String getAlias();

  public void setAlias(java.lang.String newValue);

  public java.util.Set getPatchLinks();

  /**
   * A patch link can only be made with an agency; the implementation throws when it is null.
   */
  public net.rendara.ims.common.domain.PatchLink createPatchLinkInPatchLinks(int id,
    net.rendara.ims.common.domain.Agency agency);

  public void deleteFromPatchLinks(net.rendara.ims.common.domain.PatchLink myObjectToDelete);

  public java.util.Set getChannels();

  /**
   * Adding a channel takes it out of any patch it already belongs to.
   */
  public void addToChannels(net.rendara.ims.common.domain.Channel targetToAdd);

  public void removeFromChannels(net.rendara.ims.common.domain.Channel targetToRemove);

  public net.rendara.ims.common.domain.Incident getIncident();

  /**
   * Only moves an already attached patch to another incident.
   */
  public void setIncident(net.rendara.ims.common.domain.Incident newTarget);

}
