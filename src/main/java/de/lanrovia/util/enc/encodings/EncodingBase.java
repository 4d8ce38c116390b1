/*
 * Defines the shared contract for byte-to-Unicode encodings, with subclasses mapping single bytes
 * and optionally two-byte sequences. fillReverseMap derives the Unicode-to-bytes direction by
 * running every byte and lead-byte pair through char2unicode and char2unicodeTwoByte, and stores
 * it in u2cMap.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontEntry;
import de.lanrovia.util.enc.FontProxy;

import java.util.Hashtable;

public abstract class EncodingBase {

//
// -- constants --
//

  public static final int kNotDefined = 65533;

  protected static final int kPrivateAreaOffset = 0xf000;


//
// -- members --
//

  protected Hashtable u2cMap = null;


//
// -- methods --
//

  public abstract int getReleaseNumber();

  public abstract String getEncodingName();

  public abstract boolean isTwoByteEncoding();

  public char char2unicode(FontProxy o, char c) {
    return c;
  }


  /**
   * Only chars in [offset + 0x20, offset + 0x100) are shifted back to a byte and mapped; with
   * offset 0xF000, 0xF041 becomes byte 0x41, while 0xF010 comes back unchanged.
   */
  public char unicodeRTF2unicode(FontProxy o, char c) {
    if ((int) c >= o.getUnicodeOffset() + 0x20 && (int) c < o.getUnicodeOffset() + 0x0100) {
      return char2unicode(o, (char) ((int) c - o.getUnicodeOffset()));
    } else {
      return c;
    }
  }

  public char char2unicodeTwoByte(int low, int high) {
    return (char) high;
  }

  public boolean isStartOfTwoByteSequence(char c) {
    return false;
  }

  public String unicode2char(FontProxy o, char c) {
    // Keeps the low seven bits, so 0xE9 (233) gives 233 % 128 = 105.
    return new String(new Character((char) ((int) c % 0x80)).toString());
  }

  public abstract int getCodepage();

  public String getSource() {
    return "class " + getClass().getName();
  }

  /**
   * When several bytes give the same char, Hashtable.put keeps the last, so the higher byte wins
   * and a two-byte sequence from the second pass replaces a single byte.
   */
  protected void fillReverseMap() {
    u2cMap = new Hashtable(256);
    for (int c = 0; c < 256; c++) {
      char unicode = char2unicode(new FontEntry("FillReverseMap", -1000, 0, 0), (char) c);
      if (unicode != kNotDefined) {
        // something is defined at index c
        u2cMap.put(new Character(unicode), new String("" + (char) c));
      }
    }
    if (isTwoByteEncoding()) {
      for (int low = 0; low < 256; low++) {
        if (isStartOfTwoByteSequence((char) low)) {
          for (int high = 0; high < 256; high++) {
            char unicode;
            try {
              // A throwing lookup counts as undefined so the scan goes on.
              unicode = char2unicodeTwoByte(low, high);
            } catch (Exception e) {    // ignore out of range problems
              unicode = kNotDefined;
            }
            if (unicode != kNotDefined) {
              // something is defined at index pair low, high
              u2cMap.put(new Character(unicode), new String("" + (char) low + (char) high));
            }
          }
        }
      }
    }
  }

}
