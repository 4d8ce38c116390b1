/*
 * Maps each of the 256 byte values to a Unicode char through a fixed table filled once in a static
 * initializer, shared by every instance. char2unicode is a plain array lookup. The reverse
 * direction is built per instance, on the first unicode2char call, by the inherited fillReverseMap
 * scanning that table. The encoding is always single-byte, so the two-byte defaults of the base
 * are never used here.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

public class EncodingMacRoman extends EncodingBase {

//
// -- members --
//

  private static char[] charTable = new char[256];


//
// -- statics --
//

  static {
    // Gives every slot a default first: bytes below 0x80 map to themselves and the rest to
    // kNotDefined until the assignments below overwrite them.
    int i = 0;
    for (i = 0; i < 256; i++) {
      if (i < 0x80) {
        charTable[i] = (char) i;
      } else {
        charTable[i] = (char) kNotDefined;
      }
    }
    // Entries 0x20 to 0x7E store the same values the loop already stored, so for 0x00 to 0x1F and
    // 0x7F the loop alone decides the result, which is the byte itself.
    charTable[0x20] = (char) 0x0020;
    charTable[0x21] = (char) 0x0021;
    charTable[0x22] = (char) 0x0022;
    charTable[0x23] = (char) 0x0023;
    charTable[0x24] = (char) 0x0024;
    charTable[0x25] = (char) 0x0025;
    charTable[0x26] = (char) 0x0026;
    charTable[0x27] = (char) 0x0027;
    charTable[0x28] = (char) 0x0028;
    charTable[0x29] = (char) 0x0029;
    charTable[0x2A] = (char) 0x002A;
    charTable[0x2B] = (char) 0x002B;
    charTable[0x2C] = (char) 0x002C;
    charTable[0x2D] = (char) 0x002D;
    charTable[0x2E] = (char) 0x002E;
    charTable[0x2F] = (char) 0x002F;
    charTable[0x30] = (char) 0x0030;
    charTable[0x31] = (char) 0x0031;
    charTable[0x32] = (char) 0x0032;
    charTable[0x33] = (char) 0x0033;
    charTable[0x34] = (char) 0x0034;
    charTable[0x35] = (char) 0x0035;
    charTable[0x36] = (char) 0x0036;
    charTable[0x37] = (char) 0x0037;
    charTable[0x38] = (char) 0x0038;
    charTable[0x39] = (char) 0x0039;
    charTable[0x3A] = (char) 0x003A;
    charTable[0x3B] = (char) 0x003B;
    charTable[0x3C] = (char) 0x003C;
    charTable[0x3D] = (char) 0x003D;
    charTable[0x3E] = (char) 0x003E;
    charTable[0x3F] = (char) 0x003F;
    charTable[0x40] = (char) 0x0040;
    charTable[0x41] = (char) 0x0041;
    charTable[0x42] = (char) 0x0042;
    charTable[0x43] = (char) 0x0043;
    charTable[0x44] = (char) 0x0044;
    charTable[0x45] = (char) 0x0045;
    charTable[0x46] = (char) 0x0046;
    charTable[0x47] = (char) 0x0047;
    charTable[0x48] = (char) 0x0048;
    charTable[0x49] = (char) 0x0049;
    charTable[0x4A] = (char) 0x004A;
    charTable[0x4B] = (char) 0x004B;
    charTable[0x4C] = (char) 0x004C;
    charTable[0x4D] = (char) 0x004D;
    charTable[0x4E] = (char) 0x004E;
    charTable[0x4F] = (char) 0x004F;
    charTable[0x50] = (char) 0x0050;
    charTable[0x51] = (char) 0x0051;
    charTable[0x52] = (char) 0x0052;
    charTable[0x53] = (char) 0x0053;
    charTable[0x54] = (char) 0x0054;
    charTable[0x55] = (char) 0x0055;
    charTable[0x56] = (char) 0x0056;
    charTable[0x57] = (char) 0x0057;
    charTable[0x58] = (char) 0x0058;
    charTable[0x59] = (char) 0x0059;
    charTable[0x5A] = (char) 0x005A;
    charTable[0x5B] = (char) 0x005B;
    charTable[0x5C] = (char) 0x005C;
    charTable[0x5D] = (char) 0x005D;
    charTable[0x5E] = (char) 0x005E;
    charTable[0x5F] = (char) 0x005F;
    charTable[0x60] = (char) 0x0060;
    charTable[0x61] = (char) 0x0061;
    charTable[0x62] = (char) 0x0062;
    charTable[0x63] = (char) 0x0063;
    charTable[0x64] = (char) 0x0064;
    charTable[0x65] = (char) 0x0065;
    charTable[0x66] = (char) 0x0066;
    charTable[0x67] = (char) 0x0067;
    charTable[0x68] = (char) 0x0068;
    charTable[0x69] = (char) 0x0069;
    charTable[0x6A] = (char) 0x006A;
    charTable[0x6B] = (char) 0x006B;
    charTable[0x6C] = (char) 0x006C;
    charTable[0x6D] = (char) 0x006D;
    charTable[0x6E] = (char) 0x006E;
    charTable[0x6F] = (char) 0x006F;
    charTable[0x70] = (char) 0x0070;
    charTable[0x71] = (char) 0x0071;
    charTable[0x72] = (char) 0x0072;
    charTable[0x73] = (char) 0x0073;
    charTable[0x74] = (char) 0x0074;
    charTable[0x75] = (char) 0x0075;
    charTable[0x76] = (char) 0x0076;
    charTable[0x77] = (char) 0x0077;
    charTable[0x78] = (char) 0x0078;
    charTable[0x79] = (char) 0x0079;
    charTable[0x7A] = (char) 0x007A;
    charTable[0x7B] = (char) 0x007B;
    charTable[0x7C] = (char) 0x007C;
    charTable[0x7D] = (char) 0x007D;
    charTable[0x7E] = (char) 0x007E;
    charTable[0x80] = (char) 0x00C4;
    charTable[0x81] = (char) 0x00C5;
    charTable[0x82] = (char) 0x00C7;
    charTable[0x83] = (char) 0x00C9;
    charTable[0x84] = (char) 0x00D1;
    charTable[0x85] = (char) 0x00D6;
    charTable[0x86] = (char) 0x00DC;
    charTable[0x87] = (char) 0x00E1;
    charTable[0x88] = (char) 0x00E0;
    charTable[0x89] = (char) 0x00E2;
    charTable[0x8A] = (char) 0x00E4;
    charTable[0x8B] = (char) 0x00E3;
    charTable[0x8C] = (char) 0x00E5;
    charTable[0x8D] = (char) 0x00E7;
    charTable[0x8E] = (char) 0x00E9;
    charTable[0x8F] = (char) 0x00E8;
    charTable[0x90] = (char) 0x00EA;
    charTable[0x91] = (char) 0x00EB;
    charTable[0x92] = (char) 0x00ED;
    charTable[0x93] = (char) 0x00EC;
    charTable[0x94] = (char) 0x00EE;
    charTable[0x95] = (char) 0x00EF;
    charTable[0x96] = (char) 0x00F1;
    charTable[0x97] = (char) 0x00F3;
    charTable[0x98] = (char) 0x00F2;
    charTable[0x99] = (char) 0x00F4;
    charTable[0x9A] = (char) 0x00F6;
    charTable[0x9B] = (char) 0x00F5;
    charTable[0x9C] = (char) 0x00FA;
    charTable[0x9D] = (char) 0x00F9;
    charTable[0x9E] = (char) 0x00FB;
    charTable[0x9F] = (char) 0x00FC;
    charTable[0xA0] = (char) 0x2020;
    charTable[0xA1] = (char) 0x00B0;
    charTable[0xA2] = (char) 0x00A2;
    charTable[0xA3] = (char) 0x00A3;
    charTable[0xA4] = (char) 0x00A7;
    charTable[0xA5] = (char) 0x2022;
    charTable[0xA6] = (char) 0x00B6;
    charTable[0xA7] = (char) 0x00DF;
    charTable[0xA8] = (char) 0x00AE;
    charTable[0xA9] = (char) 0x00A9;
    charTable[0xAA] = (char) 0x2122;
    charTable[0xAB] = (char) 0x00B4;
    charTable[0xAC] = (char) 0x00A8;
    charTable[0xAD] = (char) 0x2260;
    charTable[0xAE] = (char) 0x00C6;
    charTable[0xAF] = (char) 0x00D8;
    charTable[0xB0] = (char) 0x221E;
    charTable[0xB1] = (char) 0x00B1;
    charTable[0xB2] = (char) 0x2264;
    charTable[0xB3] = (char) 0x2265;
    charTable[0xB4] = (char) 0x00A5;
    charTable[0xB5] = (char) 0x00B5;
    charTable[0xB6] = (char) 0x2202;
    charTable[0xB7] = (char) 0x2211;
    charTable[0xB8] = (char) 0x220F;
    charTable[0xB9] = (char) 0x03C0;
    charTable[0xBA] = (char) 0x222B;
    charTable[0xBB] = (char) 0x00AA;
    charTable[0xBC] = (char) 0x00BA;
    charTable[0xBD] = (char) 0x03A9;
    charTable[0xBE] = (char) 0x00E6;
    charTable[0xBF] = (char) 0x00F8;
    charTable[0xC0] = (char) 0x00BF;
    charTable[0xC1] = (char) 0x00A1;
    charTable[0xC2] = (char) 0x00AC;
    charTable[0xC3] = (char) 0x221A;
    charTable[0xC4] = (char) 0x0192;
    charTable[0xC5] = (char) 0x2248;
    charTable[0xC6] = (char) 0x2206;
    charTable[0xC7] = (char) 0x00AB;
    charTable[0xC8] = (char) 0x00BB;
    charTable[0xC9] = (char) 0x2026;
    charTable[0xCA] = (char) 0x00A0;
    charTable[0xCB] = (char) 0x00C0;
    charTable[0xCC] = (char) 0x00C3;
    charTable[0xCD] = (char) 0x00D5;
    charTable[0xCE] = (char) 0x0152;
    charTable[0xCF] = (char) 0x0153;
    charTable[0xD0] = (char) 0x2013;
    charTable[0xD1] = (char) 0x2014;
    charTable[0xD2] = (char) 0x201C;
    charTable[0xD3] = (char) 0x201D;
    charTable[0xD4] = (char) 0x2018;
    charTable[0xD5] = (char) 0x2019;
    charTable[0xD6] = (char) 0x00F7;
    charTable[0xD7] = (char) 0x25CA;
    charTable[0xD8] = (char) 0x00FF;
    charTable[0xD9] = (char) 0x0178;
    charTable[0xDA] = (char) 0x2044;
    charTable[0xDB] = (char) 0x20AC;
    charTable[0xDC] = (char) 0x2039;
    charTable[0xDD] = (char) 0x203A;
    charTable[0xDE] = (char) 0xFB01;
    charTable[0xDF] = (char) 0xFB02;
    charTable[0xE0] = (char) 0x2021;
    charTable[0xE1] = (char) 0x00B7;
    charTable[0xE2] = (char) 0x201A;
    charTable[0xE3] = (char) 0x201E;
    charTable[0xE4] = (char) 0x2030;
    charTable[0xE5] = (char) 0x00C2;
    charTable[0xE6] = (char) 0x00CA;
    charTable[0xE7] = (char) 0x00C1;
    charTable[0xE8] = (char) 0x00CB;
    charTable[0xE9] = (char) 0x00C8;
    charTable[0xEA] = (char) 0x00CD;
    charTable[0xEB] = (char) 0x00CE;
    charTable[0xEC] = (char) 0x00CF;
    charTable[0xED] = (char) 0x00CC;
    charTable[0xEE] = (char) 0x00D3;
    charTable[0xEF] = (char) 0x00D4;
    charTable[0xF0] = (char) 0xF8FF;
    charTable[0xF1] = (char) 0x00D2;
    charTable[0xF2] = (char) 0x00DA;
    charTable[0xF3] = (char) 0x00DB;
    charTable[0xF4] = (char) 0x00D9;
    charTable[0xF5] = (char) 0x0131;
    charTable[0xF6] = (char) 0x02C6;
    charTable[0xF7] = (char) 0x02DC;
    charTable[0xF8] = (char) 0x00AF;
    charTable[0xF9] = (char) 0x02D8;
    charTable[0xFA] = (char) 0x02D9;
    charTable[0xFB] = (char) 0x02DA;
    charTable[0xFC] = (char) 0x00B8;
    charTable[0xFD] = (char) 0x02DD;
    charTable[0xFE] = (char) 0x02DB;
    charTable[0xFF] = (char) 0x02C7;
  }


//
// -- methods --
//

  public EncodingMacRoman() {
  }

  public int getReleaseNumber() {
    return 1;
  }

  public String getEncodingName() {
    return "Mac Roman";
  }

  /**
   * The table is static, but u2cMap is filled once per instance. For a char that no byte produces,
   * the Hashtable lookup returns null rather than a string.
   */
  public String unicode2char(FontProxy fp, char c) {
    if (u2cMap == null) {
      fillReverseMap();
    }
    return (String) u2cMap.get(new Character(c));
  }

  public boolean isTwoByteEncoding() {
    return false;
  }

  /**
   * The FontProxy is ignored; a char above 0xFF is out of the array's range and throws
   * ArrayIndexOutOfBoundsException instead of returning kNotDefined.
   */
  public char char2unicode(FontProxy o, char c) {
    return charTable[(int) c];
  }

  public int getCodepage() {
    return 10000;
  }

}
