/*
 * Subclass of IwsEvent with no state of its own; only its type distinguishes it.
 */
package net.rendara.ims.common.events;

public class PatchAddIws extends IwsEvent
{
  public PatchAddIws(Object source)
  {
    super(source);
  }
}
