/*
 * Package-private setters for a link's two references; each changes this side only and leaves the
 * other object to the caller.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
interface InteropGroupLinkPvtIface extends net.rendara.ims.common.domain.SrnObjectPvtIface {

  public void pvtSetConsoleOperator(net.rendara.ims.common.domain.ConsoleOperator newTarget);

  public void pvtNullifyConsoleOperator();

  public void pvtSetInteropGroup(net.rendara.ims.common.domain.InteropGroup newTarget);

  public void pvtNullifyInteropGroup();

  public void pvtDeleteChildOfInteropGroup();

}
