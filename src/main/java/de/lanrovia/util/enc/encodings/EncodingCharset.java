/*
 * Maps code page bytes to Unicode by asking a JDK charset: single bytes go through a 256-entry
 * table, built once per charset name and shared by every instance, and byte pairs are decoded on
 * demand. A byte with no single-character decoding gets kNotDefined in the table. In a two-byte
 * code page, a high byte marked that way counts as a lead byte, and the caller passes it with the
 * following byte to char2unicodeTwoByte. The Unicode to byte direction uses the inherited u2cMap,
 * filled on the first lookup.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;

/**
 * A Windows / OEM code page whose byte to Unicode table is taken from the JDK charset of that code
 * page. Two-byte code pages decode lead and trail byte together.
 */
public abstract class EncodingCharset extends EncodingBase {

  /**
   * Tables keyed by charset name, guarded by the map's own lock, so constructors running at the
   * same time build each table at most once.
   */
  private static final HashMap<String, char[]> tables = new HashMap<String, char[]>();

  private final Charset charset;
  private final int codepage;
  private final boolean twoByte;
  private final char[] charTable;

  protected EncodingCharset(String charsetName, int codepage, boolean twoByte) {
    // Charset.forName throws for a name the JDK does not support, so the constructor fails instead
    // of producing a half-built encoding.
    this.charset = Charset.forName(charsetName);
    this.codepage = codepage;
    this.twoByte = twoByte;
    synchronized (tables) {
      char[] table = tables.get(charsetName);
      if (table == null) {
        table = new char[256];
        for (int i = 0; i < 256; i++) {
          // Each byte is decoded alone; in a two-byte charset a lone lead byte is incomplete
          // input, so it is stored as kNotDefined, which isStartOfTwoByteSequence relies on.
          table[i] = decode(new byte[] {(byte) i});
        }
        tables.put(charsetName, table);
      }
      this.charTable = table;
    }
  }

  /** decodes a complete byte sequence to one character, kNotDefined if it is none */
  private char decode(byte[] bytes) {
    // A new decoder on each call avoids sharing decoder state; REPORT makes bad input throw into
    // the catch instead of yielding a replacement character.
    CharsetDecoder decoder = charset.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT);
    try {
      CharBuffer out = decoder.decode(ByteBuffer.wrap(bytes));
      // Input that decodes to zero or several chars also gives kNotDefined, because the caller
      // expects exactly one char.
      return out.length() == 1 ? out.charAt(0) : (char) kNotDefined;
    } catch (CharacterCodingException e) {
      return (char) kNotDefined;
    }
  }

  public int getReleaseNumber() {
    return 1;
  }

  public String getEncodingName() {
    // For example, code page 1252 gives CP-1252.
    return "CP-" + codepage;
  }

  public boolean isTwoByteEncoding() {
    return twoByte;
  }

  public int getCodepage() {
    return codepage;
  }

  public char char2unicode(FontProxy o, char c) {
    // Chars above 255 are not bytes of any code page, so they map to kNotDefined.
    return c < 256 ? charTable[c] : (char) kNotDefined;
  }

  public boolean isStartOfTwoByteSequence(char c) {
    // Only high bytes, 0x80 to 0xFF, that failed to decode alone start a sequence; a one-byte code
    // page always answers false.
    return twoByte && c >= 0x80 && c < 256 && charTable[c] == kNotDefined;
  }

  public char char2unicodeTwoByte(int lead, int trail) {
    // The casts keep the low eight bits, so lead 0x81 and trail 0x40 are decoded together as the
    // two bytes 0x81 0x40.
    return decode(new byte[] {(byte) lead, (byte) trail});
  }

  public String unicode2char(FontProxy fp, char c) {
    // The reverse map is built lazily, on the first call.
    if (u2cMap == null) {
      fillReverseMap();
    }
    return (String) u2cMap.get(new Character(c));
  }
}
