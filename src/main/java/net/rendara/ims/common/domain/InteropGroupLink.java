/*
 * Public contract for a link that refers to one console operator and belongs to one interop group.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public interface InteropGroupLink extends net.rendara.ims.common.domain.SrnObject {

  public net.rendara.ims.common.domain.ConsoleOperator getConsoleOperator();

  public void setConsoleOperator(net.rendara.ims.common.domain.ConsoleOperator newTarget);

  public net.rendara.ims.common.domain.InteropGroup getInteropGroup();

  public void setInteropGroup(net.rendara.ims.common.domain.InteropGroup newTarget);

}
