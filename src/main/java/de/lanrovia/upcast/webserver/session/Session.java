/*
 * Holds one visitor's state for the web server: two identifiers fixed at construction, an
 * authentication flag, the user and user store, the current pipeline and path, and a UPL variable
 * store named "session". The ssid is "ssid-" followed by 16 SecureRandom bytes written as hex, and
 * the suuid wraps a generated UUID; SessionManager indexes sessions by both. The variable methods
 * pass straight through to the UPLVariableStore. The setters do no checking, so callers decide
 * when a session counts as authenticated and which user it carries.
 */
package de.lanrovia.upcast.webserver.session;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.webserver.user.User;
import de.lanrovia.upcast.webserver.user.UserStore;
import de.lanrovia.util.Utility;

import java.security.SecureRandom;

public class Session {
  /**
   * The counter is static, so all sessions share it, and it is incremented once for each generated
   * ssid.
   */
  private static long ssidCounter = 0;
  private static final SecureRandom ssidRandom = new SecureRandom();
  
  private String ssid = null;
  private String suuid = null;
  private long createdAt = -1;
  private long lastAccessTime = -1;
  private boolean authenticated = false;
  private UserStore userStore = null;
  private User user = null;
  private String displayName = null;
  private UPLVariableStore variables = null;
  private Pipeline pipeline = null;
  private String path = null;
  
  public Session(String displayName, User user) {
    super();
    // The value is wall-clock milliseconds since the epoch, taken when the session is constructed.
    createdAt = System.currentTimeMillis();
    ssid = generateSsid();
    suuid = generateSuuid();
    this.user = user;
    this.displayName = displayName;
    this.variables = new UPLVariableStore("session");
  }
  
  private String generateSsid() {
    ssidCounter += 1;
    byte[] bytes = new byte[16];
    ssidRandom.nextBytes(bytes);
    StringBuilder sb = new StringBuilder("ssid-");
    for (byte b : bytes) {
      // Negative bytes print as their unsigned value, so -1 gives "ff". Each byte therefore yields
      // exactly two digits, and every ssid is 5 + 32 = 37 characters long.
      sb.append(String.format("%02x", b));
    }
    return(sb.toString());
  }
  
  private String generateSuuid() {
    return("suuid-" + Utility.generateUUID());
  }
  
  public boolean getAuthenticated() {
    return(authenticated);
  }
  
  public void setAuthenticated(boolean authenticated) {
    this.authenticated = authenticated;
  }
  
  public String getSsid() {
    return(ssid);
  }
  
  public String getSuuid() {
    return(suuid);
  }
  
  public UserStore getUserStore() {
    return(userStore);
  }
  
  public void setUserStore(UserStore userStore) {
    this.userStore = userStore;
  }
  
  public User getUser() {
    return(user);
  }
  
  public void setUser(User user) {
    this.user = user;
  }
  
  public Pipeline getPipeline() {
    return(pipeline);
  }
  
  public void setPipeline(Pipeline newPipeline) {
    this.pipeline = newPipeline;
  }
  
  public String getPath() {
    return(path);
  }
  
  public void setPath(String newPath) {
    // Only one trailing slash is removed: "/app/" becomes "/app", while "/app//" becomes "/app/".
    // A null path throws NullPointerException.
    if (newPath.endsWith("/")) {
      newPath = newPath.substring(0,  newPath.length() - 1);
    }
    this.path = newPath;
  }
  
  public boolean hasVariable(QualifiedName name) {
    boolean rc = false;
    rc = variables.isDefined(name);
    return(rc);
  }
  
  public int getVariableInt(QualifiedName name)
         throws UplException {
    int rc = -1;
    // The result is the type code that the variable store reports for the name.
    rc = variables.getType(name);
    return(rc);
  }
  
  public void setVariable(QualifiedName name,
                          int value,
                          UPLValue newValue)
         throws UplException {
    variables.setValue(name, value, newValue);
  }
  
  public UPLValue getVariable(QualifiedName name) {
    UPLValue rc = null;
    rc = variables.getValue(name);
    return(rc);
  }
  
  /**
   * The text leaves out the suuid and the authentication flag, and it shows the user's login only
   * when a user is set.
   */
  public String toString() {
    StringBuilder rc = new StringBuilder();
    rc.append("Session:");
    rc.append(" displayName: >" + displayName + "<");
    rc.append(" SSID: >" + ssid + "<");
    if (user != null) {
      rc.append(" user: >" + user.getLogin() + "<");
    } else {
      rc.append(" user:-not set-");
    }
    return(rc.toString());
  }
}
