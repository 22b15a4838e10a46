/*
 * Declares site and CPCI shelf operations. Sites are fetched and deleted by site name and shelves
 * by asset tag, while add and update return the resulting Site or CPCIShelf. Listing methods
 * return raw ArrayLists, and cards are listed per site name.
 */
package net.rendara.nms.common.services;

import java.util.ArrayList;

import net.rendara.nms.common.domain.CPCIShelf;
import net.rendara.nms.common.domain.Site;

/**
 * SiteManager.java
 */
public interface SiteManager extends Service
{
    public ArrayList getAllSites();
    public Site getSite(String siteName);
    public Site addSite(Site site);
    public Site updateSite(Site site);
    public void deleteSite(String siteName);

    public ArrayList getAllCPCIShelves();
    public CPCIShelf getCPCIShelf(String assetTag);
    public CPCIShelf addCPCIShelf(CPCIShelf shelf);
    public CPCIShelf updateCPCIShelf(CPCIShelf shelf);
    public void deleteCPCIShelf(String assetTag);

    public ArrayList getAllCPCICards(String siteName);

}
