/*
 * Site management proxy whose every method answers locally without contacting the server: lookups,
 * adds and updates return null and deletes do nothing.
 */
package net.rendara.nms.client.proxies;

import java.util.ArrayList;

import net.rendara.nms.common.domain.CPCIShelf;
import net.rendara.nms.common.domain.Site;
import net.rendara.nms.common.services.SiteManager;

public class SiteManagerProxy extends ServiceProxy
  implements SiteManager {

  public Site getSite(String name) {
    return null;
  }

  /**
   * Returns null rather than an empty list, so callers must check before iterating.
   */
  public ArrayList getAllSites() {
    return null;
  }

  public Site addSite(Site site) {
    return null;
  }

  public Site updateSite(Site site) {
    return null;
  }

  public void deleteSite(String name) {
  }

  public ArrayList getAllCPCIShelves() {
    return null;
  }

  public CPCIShelf getCPCIShelf(String name) {
    return null;
  }

  public CPCIShelf addCPCIShelf(CPCIShelf shelf) {
    return null;
  }

  public CPCIShelf updateCPCIShelf(CPCIShelf shelf) {
    return null;
  }

  public void deleteCPCIShelf(String name) {
  }

  public ArrayList getAllCPCICards(String shelfName) {
    return null;
  }
}
