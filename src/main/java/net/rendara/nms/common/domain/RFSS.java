/*
 * Public contract of an RFSS: a link to its parent system plus a set of child sites that it
 * creates and deletes.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface RFSS extends SrnObject {

  public System getSystem();
  public void setSystem(System newTarget);


  public Set getSites();

  public Site createSiteInSites(long id);
  public Site createCentralSwitchSiteInSites(long id);
  public void deleteFromSites(Site myObjectToDelete);

}
