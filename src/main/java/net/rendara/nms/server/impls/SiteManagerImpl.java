package net.rendara.nms.server.impls;

import java.util.ArrayList;

import net.rendara.nms.common.domain.CPCIShelf;
import net.rendara.nms.common.domain.Site;
import net.rendara.nms.common.services.SiteManager;

/**
 * SiteManagerImpl.java
 */
public class SiteManagerImpl extends ServiceImpl implements SiteManager
{
    /**
     * The service id comes from ServiceImpl's constructor, which runs first; the name must be set
     * separately or log messages show null.
     */
    public SiteManagerImpl()
    {
    }

    public ArrayList getAllSites()
    {
        // TODO Auto-generated method stub
        return null;
    }

    public Site getSite(String SiteName)
    {
        // TODO Auto-generated method stub
        return null;
    }

    public Site addSite(Site site)
    {
        // TODO Auto-generated method stub
        return null;
    }

    public Site updateSite(Site site)
    {
        // TODO Auto-generated method stub
        return null;
    }

    public void deleteSite(String siteName)
    {
        // TODO Auto-generated method stub

    }

    public ArrayList getAllCPCIShelves()
    {
        // TODO Auto-generated method stub
        return null;
    }

    public CPCIShelf getCPCIShelf(String assetTag)
    {
        // TODO Auto-generated method stub
        return null;
    }

    public CPCIShelf addCPCIShelf(CPCIShelf shelf)
    {
        // TODO Auto-generated method stub
        return null;
    }

    public CPCIShelf updateCPCIShelf(CPCIShelf shelf)
    {
        // TODO Auto-generated method stub
        return null;
    }

    public void deleteCPCIShelf(String assetTag)
    {
        // TODO Auto-generated method stub

    }

    public ArrayList getAllCPCICards(String siteName)
    {
        // TODO Auto-generated method stub
        return null;
    }
}
