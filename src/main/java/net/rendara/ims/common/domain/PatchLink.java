/*
 * Public contract for a link that belongs to one patch and refers to one agency.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public interface PatchLink extends net.rendara.ims.common.domain.SrnObject {

  public net.rendara.ims.common.domain.Patch getPatch();

  public void setPatch(net.rendara.ims.common.domain.Patch newTarget);

  public net.rendara.ims.common.domain.Agency getAgency();

  public void setAgency(net.rendara.ims.common.domain.Agency newTarget);

}
