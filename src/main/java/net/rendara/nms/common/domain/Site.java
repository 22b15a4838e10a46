/*
 * Public contract of a site: a link to its parent RFSS plus a set of child CPCI shelves that it
 * creates and deletes.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface Site extends SrnObject {

  public RFSS getRfss();
  public void setRfss(RFSS newTarget);


  public Set getCpciShelves();

  public CPCIShelf createCPCIShelfInCpciShelves(long id);
  public void deleteFromCpciShelves(CPCIShelf myObjectToDelete);

}
