/*
 * Declares user profile operations: fetch and delete by username, list every profile as a raw
 * ArrayList, and add or update returning a UserProfile.
 */
package net.rendara.nms.common.services;

import java.util.ArrayList;

import net.rendara.nms.common.domain.UserProfile;

/**
 * UserManager.java
 */
public interface UserManager extends Service
{
    public UserProfile getUserProfile(String username);
    public ArrayList getAllUserProfiles();
    public UserProfile addUserProfile(UserProfile userProfile);
    public UserProfile updateUserProfile(UserProfile userProfile);
    public void deleteUserProfile(String username);

}
