package de.lanrovia.util.enc.encodings;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

/*
 * class that acts as an 'encoding' table if a requested
 * encoding was not found. prints warnings if any code is converted.
 */
public class EncodingNotFound extends EncodingBase {

//
// -- members --
//

  private static LogSource logger = StaticLogger.getLogger();

  private String encodingName = "[unknown]";

  private int warningCount = 0;

  /**
   * True only while fillReverseMap runs, so its 256 char2unicode calls do not use up the warning
   * count.
   */
  private boolean inReverseMapFill = false;


//
// -- constructors --
//

  public EncodingNotFound(String encodingName) {
    super();
    this.encodingName = encodingName;
  }


//
// -- methods --
//

  public int getReleaseNumber() {
    return 1;
  }

  public String getEncodingName() {
    return "(unsupported encoding: " + encodingName + ")";
  }

  public String unicode2char(FontProxy fp, char c) {
    if (u2cMap == null) {
      inReverseMapFill = true;
      fillReverseMap();
      inReverseMapFill = false;
    }
    // The reverse map is the identity for chars 0 to 255; any higher char gives null.
    return (String) u2cMap.get(new Character(c));
  }

  public char char2unicode(FontProxy o, char c) {
    if (!inReverseMapFill) {
      if (warningCount < 10) {
        logger.message(Msg.kUnsupportedEncoding, encodingName);
      } else if (warningCount == 10) {
        logger.message(Msg.kUnsupportedEncodingSuppressed, encodingName);
      }
      warningCount++;
    }
    return c;
  }

  public int getCodepage() {
    return 1252;
  }

  public String getSource() {
    return super.getSource() + ", standing in for " + encodingName;
  }

  public boolean isTwoByteEncoding() {
    return false;
  }

}
