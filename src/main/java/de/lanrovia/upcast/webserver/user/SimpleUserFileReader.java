/*
 * Fills a UserStore once, in the constructor, from a UTF-8 text file that holds one user per line.
 * Lines that do not split into exactly four fields are skipped without a message. A line with an
 * unknown role, or whose User cannot be built, is logged and skipped. A missing file is logged and
 * leaves the store empty, and any other failure is rethrown as an I/O-kind UplException.
 */
package de.lanrovia.upcast.webserver.user;

import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;

import java.util.ArrayList;

public class SimpleUserFileReader
      extends UserStore {
  
  public SimpleUserFileReader(String path, LogSource logger)
          throws UplException {
    super();
    
    try {
      DiskFile file = new DiskFile(path);
      if (file.exists()) {
        ArrayList<String> lines = Utility.splitTextToLines(file.readToStringBuffer("UTF-8").toString(), true, true);
        for (int i = 0; i < lines.size(); i++) {
          String line = lines.get(i);
          // line format: login:password:fullName:role
          String[] lineParts = line.split(":");
          if (lineParts.length == 4) {
            try {
              // The role text is upper-cased before it is matched against the Roles constant
              // names. A name with no match throws IllegalArgumentException, which the catch below
              // logs.
              User.Roles role = User.Roles.valueOf(lineParts[3].toUpperCase());
              User user = new User(lineParts[0], lineParts[1], lineParts[2], role);
              addUser(user);
            } catch (Exception ex) {
                logger.fatal(8000, "Could not create the user for '" + lineParts[0] + "'.", ex);
            }
          }
        }
      } else {
        logger.fatal(8000, "The user file '" + path + "' does not exist.");
      }
    } catch (Exception ex) {
      throw(new UplException("Could not process user file '" + path + "'" + ex, UplException.kEXCEPTION_IO));
    }
    
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("SimpleUserFileReader(");
    sb.append(super.toString());
    sb.append(")");
    return(sb.toString());
  }
}
