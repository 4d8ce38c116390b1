/*
 * Keeps users in a map keyed by login and looks them up by login; adding a user whose login is
 * already present replaces the earlier user.
 */
package de.lanrovia.upcast.webserver.user;

import java.util.HashMap;
import java.util.Map;

public class UserStore {
  
  private HashMap<String,User> users = null;
  
  public UserStore() {
    super();
    users = new HashMap<String, User>();
  }
  
  public void addUser(User user) {
    // user must be non-null, because its login is read to form the key.
    users.put(user.getLogin(), user);
  }
  
  public boolean hasUser(String login) {
    boolean rc = false;
    rc = users.containsKey(login);
    return(rc);
  }
  
  public User getUser(String login) {
    User rc = null;
    rc = users.get(login);
    return(rc);
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, User> entry : users.entrySet()) {
      sb.append("\n" + entry.getValue());
    }
    return(sb.toString());
  }
}
