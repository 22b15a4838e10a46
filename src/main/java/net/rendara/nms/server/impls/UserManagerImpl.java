package net.rendara.nms.server.impls;

import java.util.ArrayList;

import net.rendara.nms.common.domain.UserProfile;
import net.rendara.nms.common.services.UserManager;

/**
 * Reached through executeCommand when the command's service name resolves to a bean of this class.
 */
public class UserManagerImpl extends ServiceImpl
	implements UserManager
{
	public UserManagerImpl()
	{
	}

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.UserManager#getUserProfile(java.lang.String)
     */
    public UserProfile getUserProfile(String username)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.UserManager#getAllUserProfiles()
     */
    public ArrayList getAllUserProfiles()
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.UserManager#addUserProfile(net.rendara.nms.common.domain.UserProfile)
     */
    public UserProfile addUserProfile(UserProfile userProfile)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.UserManager#updateUserProfile(net.rendara.nms.common.domain.UserProfile)
     */
    public UserProfile updateUserProfile(UserProfile userProfile)
    {
        // TODO Auto-generated method stub
        return null;
    }

    /* (non-Javadoc)
     * @see net.rendara.nms.common.services.UserManager#deleteUserProfile(java.lang.String)
     */
    public void deleteUserProfile(String username)
    {
        // TODO Auto-generated method stub
        
    }

}
