package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

/**
 * Maps font bytes into the Unicode range given by the font's offset.
 */
public class EncodingPUA extends EncodingBase {

  public EncodingPUA() {
  }

  public int getReleaseNumber() {
    return 2;
  }

  public String getEncodingName() {
    return "PUA Mapper";
  }

  public boolean isTwoByteEncoding() {
    return false;
  }

  public char char2unicode(FontProxy o, char c) {
    // skip the DEL character
    if ((int) c == '\177') {
      return kNotDefined;
    }
    if ((int) c >= 0x20) {
      // Bytes from 0x20 upward are moved by the font offset, so 'A' (0x41) with offset 0xF000
      // gives 0xF041. Control characters below 0x20 stay as they are.
      return (char) (((int) c & 0xff) + o.getUnicodeOffset());
    } else {
      return c;
    }
  }

  public String unicode2char(FontProxy o, char c) {
    // if this font is from the PUA, then return the matching PUA offset
    // char.
    if (o.getUnicodeOffset() != 0 && (int) c >= o.getUnicodeOffset() + 0x0020 && (int) c <= 0xf900) {
      return new Character((char) ((int) c - o.getUnicodeOffset())).toString();
    } else {
      // no private use conversion, just return same if it's ISO8859-1
      if ((int) c >= 0 && (int) c < 256) {
        return new Character(c).toString();
      } else {
        return "";
      }
    }
  }

  public int getCodepage() {
    return -1000;
  }

}
