/*
 * User profile proxy whose methods all return null or do nothing, without sending any command to
 * the server.
 */
package net.rendara.nms.client.proxies;

import java.util.ArrayList;

import net.rendara.nms.common.domain.UserProfile;
import net.rendara.nms.common.services.UserManager;

public class UserManagerProxy extends ServiceProxy
  implements UserManager {

  public UserProfile getUserProfile(String name) {
    return null;
  }

  public ArrayList getAllUserProfiles() {
    return null;
  }

  public UserProfile addUserProfile(UserProfile profile) {
    return null;
  }

  public UserProfile updateUserProfile(UserProfile profile) {
    return null;
  }

  public void deleteUserProfile(String name) {
  }
}
