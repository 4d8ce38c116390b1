/*
 * Creates sessions and keeps each one in two maps, one keyed by suuid and one by ssid, so both
 * identifiers lead to the same Session object. Lookups go only through the ssid map. Sessions stay
 * in both maps for the life of the manager.
 */
package de.lanrovia.upcast.webserver.session;

import de.lanrovia.upcast.webserver.user.User;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
  
  private HashMap<String,Session> sessionsBySuuid = null;
  private HashMap<String,Session> sessionsBySsid = null;
  
  public SessionManager() {
    super();
    sessionsBySuuid = new HashMap<String, Session>();
    sessionsBySsid = new HashMap<String, Session>();
  }
  
  public Session createSession(String displayName,
                               User user) {
    Session rc = null;
    
    rc = new Session(displayName, user);
    
    // Both keys are generated by the new session itself; if a key ever collided, put would replace
    // the earlier entry.
    sessionsBySuuid.put(rc.getSuuid(), rc);
    sessionsBySsid.put(rc.getSsid(), rc);
    return(rc);
  }
  
  public boolean hasSession(String ssid) {
    boolean rc = false;
    rc = sessionsBySsid.containsKey(ssid);
    return(rc);
  }
  
  public Session getSession(String ssid) {
    Session rc = null;
    rc = sessionsBySsid.get(ssid);
    return(rc);
  }
  
  public String toString() {
    StringBuilder rc = new StringBuilder();
    rc.append("SessionManager:");
    // HashMap iteration order is unspecified, so sessions may be listed in any order.
    for (Map.Entry<String,Session> entry : sessionsBySsid.entrySet()) {
      rc.append("\n" + entry.getValue());
    }
    return(rc.toString());
  }
}
