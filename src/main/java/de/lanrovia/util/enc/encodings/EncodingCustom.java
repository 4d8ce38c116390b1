/*
 * Loads a byte-to-Unicode table from a text source while constructing, then answers lookups from
 * it. Lines of the form "index=unicode" or "low,high=unicode" fill charMap, and each pair's low
 * byte is recorded in twoByteStarts. Lines starting with "@" set the codepage or name. The reverse
 * map is built lazily on the first unicode2char call, after the table is fully loaded.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.IntBox;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Hashtable;

public class EncodingCustom extends EncodingBase {

//
// -- constants --
//

  public static final String kOptionCodepage = "@codepage";

  public static final String kOptionEncodingName = "@encodingname";

//
// -- members --
//

  private static LogSource logger = StaticLogger.getLogger();

  /**
   * Keys are the byte index for single bytes or low << 8 | high for pairs, so a pair with low byte
   * 0 shares a key with the single byte equal to its high byte.
   */
  private Hashtable charMap = new Hashtable(256);

  private HashSet twoByteStarts = new HashSet();

  private int byteOffset = 0;

  private String encodingName = "custom encoding";

  private int codepage = 1252;

  private String source = "n/a";

  private boolean strict = false;


//
// -- constructors --
//

  public EncodingCustom(InputProxy inp) throws Exception {
    super();
    // Set before loading so the source is known even if loadTable throws out of the constructor.
    source = inp.toString();
    loadTable(inp);
  }


//
// -- methods --
//

  public int getReleaseNumber() {
    return 1;
  }

  public String getEncodingName() {
    return encodingName;
  }

  public String unicode2char(FontProxy fp, char c) {
    if (u2cMap == null) {
      fillReverseMap();
    }
    // Returns null when no byte sequence produces c.
    return (String) u2cMap.get(new Character(c));
  }

  public char char2unicode(FontProxy o, char c) {
    try {
      // A missing index makes get return null and the cast and unboxing throw, which is turned
      // into kNotDefined.
      return ((Character) charMap.get(IntBox.getCached((int) c))).charValue();
    } catch (Exception e) {
      return kNotDefined;
    }
  }

  public char char2unicodeTwoByte(int low, int high) {
    try {
      // For example, low 0x81 and high 0x40 look up key 0x8140.
      return ((Character) charMap.get(IntBox.getCached((low << 8 | high)))).charValue();
    } catch (Exception e) {
      return kNotDefined;
    }
  }

  public boolean isStartOfTwoByteSequence(char c) {
    return twoByteStarts.contains(IntBox.getCached((int) c));
  }

  public boolean isTwoByteEncoding() {
    // True as soon as one pair line with both bytes in range has been read.
    return twoByteStarts.size() > 0;
  }

  private void loadTable(InputProxy inp) throws Exception {
    if (inp == null) {
      throw new Exception("custom encoding InputProxy is null");
    }
    logger.verbose("loading new custom encoding {0}", inp.getSystemId());
    try {
      LineNumberReader lnr = new LineNumberReader(inp.getCharacterStream());
      String cl = null;
      while ((cl = lnr.readLine()) != null) {
        cl = cl.trim();
        int len = cl.length();
        // Lines shorter than three chars after trimming are skipped without a message.
        if (len >= 3) {
          switch (cl.charAt(0)) {
            case '/':
            case '*':  // comment line
            case '#':
            case ';':
            case ' ': {
            }
            break;
            case '@': {    // @option value
              if (cl.startsWith(kOptionCodepage)) {
                // "@codepage 932" yields "932"; a non-number aborts the whole load.
                String cp = cl.substring(kOptionCodepage.length()).trim();
                try {
                  codepage = Integer.parseInt(cp);
                } catch (Exception e) {
                  logger.error("@codepage format exception (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): '" + cp + "' is not a valid decimal number");
                  throw new Exception("@codepage format exception (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): '" + cp + "' is not a valid decimal number");
                }
              } else if (cl.startsWith(kOptionEncodingName)) {
                try {
                  encodingName = cl.substring(kOptionEncodingName.length()).trim();
                } catch (Exception e) {
                  logger.error("@encodingname format exception (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + ")");
                  throw new Exception("@encodingname format exception (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + ")");
                }
              } else {
                // An unknown option is only warned about and the load goes on.
                logger.warn("unknown @<option> (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + ")");
              }
            }
            break;
            default: {  // index=unicode
              int vs = -1;
              long t1 = -1;
              int t1i = -1;
              int charValue = kNotDefined;
              if ((vs = cl.indexOf('=')) == -1) {
                // The line is dropped and nothing is stored for it.
                logger.error("error in custom encoding table (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): missing value separator '" + '=' + "'");
              } else {
                String lv = cl.substring(0, vs).trim();
                String rv = cl.substring(vs + 1).trim();
                int ci = -1;
                if ((ci = lv.indexOf(',')) != -1) {
                  int ll = -1;
                  int hi = -1;
                  try {
                    ll = parseNumber(lv.substring(0, ci).trim());
                    hi = parseNumber(lv.substring(ci + 1).trim());
                    // check index range
                    if (ll < 0 || ll > 255 || hi < 0 || hi > 255) {
                      logger.error("encoding byte index out of range [0,255] (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): " + ll + " " + hi);
                    } else {
                      // For example, "0x81,0x40" gives 0x81 << 8 | 0x40 = 0x8140 = 33088.
                      t1 = (ll << 8 | hi);
                      twoByteStarts.add(IntBox.getCached(ll));
                    }
                  } catch (Exception e) {
                    logger.error("parse error in custom encoding table (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): '" + lv + "'");
                    // Skips to the next line.
                    continue;
                  }
                } else {
                  // single byte index (no pair separator)
                  try {
                    t1i = parseNumber(lv);
                    // check index range
                    if (t1i < 0 || t1i > 255) {
                      logger.error("encoding byte index out of range [0,255] (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): " + t1i);
                    } else {
                      t1 = t1i;
                    }
                  } catch (Exception e) {
                    logger.error("parse error in custom encoding table (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): '" + lv + "'");
                    continue;
                  }
                }
                // value part (unicode)
                if (t1 < 0 || t1 > 65535L) {
                  continue;
                }
                int i1 = -1;
                try {
                  // The value is not range checked, and the (char) cast below keeps only its low
                  // 16 bits.
                  i1 = parseNumber(rv);
                } catch (Exception e) {
                  logger.error("parse error in unicode value (" + inp.getSystemId() + ", line " + lnr.getLineNumber() + "): '" + rv + "'");
                  continue;
                }
                // A repeated index replaces the earlier entry, and a value of kNotDefined makes
                // that index count as undefined.
                charMap.put(IntBox.getCached((int) t1), new Character((char) i1));
              }
            }
            break;
          }  // end switch
        }  // if length >= 3
      }
    } catch (Exception e) {
      throw e;
    }
    return;
  }

  /**
   * Accepts "0x41" or "$41" as hex and "65" as decimal; an empty or malformed number throws
   * NumberFormatException, which the callers catch and log.
   */
  private int parseNumber(String s) {
    int i = -1;
    if (s.startsWith("0x") || s.startsWith("0X")) {
      i = Integer.parseInt(s.substring(2), 16);
    } else if (s.startsWith("$")) {
      i = Integer.parseInt(s.substring(1), 16);
    } else {
      i = Integer.parseInt(s, 10);
    }
    return i;
  }

  public int getCodepage() {
    return codepage;
  }

  public String getSource() {
    return source;
  }

}
