/*
 * Holds one account's login, password, full name and role, and checks a supplied password against
 * the stored one.
 */
package de.lanrovia.upcast.webserver.user;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class User {
  
  public static enum Roles {
    ROOT,
    ADMIN,
    USER
  }
  
  private String login = null;
  private String password = null;
  private String fullName = null;
  /**
   * The constructor always overwrites this default with its role argument.
   */
  private Roles role = Roles.USER;
  
  public User(String login,
              String password,
              String fullName,
              Roles role) {
    super();
    this.login = login;
    this.password = password;
    this.fullName = fullName;
    this.role = role;
  }
  
  public boolean checkPassword(String password) {
    // A null argument returns false before comparing; otherwise both strings are compared as UTF-8
    // bytes with MessageDigest.isEqual.
    return(password != null && MessageDigest.isEqual(this.password.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8)));
  }
  
  public String getLogin() {
    return(login);
  }
  
  public String getFullName() {
    return(fullName);
  }
  
  public String toString() {
    StringBuilder rc = new StringBuilder();
    rc.append("User:");
    rc.append(" login:" + login);
    // Masked, so printed users never show the password.
    rc.append(" password:***");
    // Brackets make leading or trailing spaces visible.
    rc.append(" fullName:" + ">" + fullName + "<");
    rc.append(" role:" + role);
    return(rc.toString());
  }
}
