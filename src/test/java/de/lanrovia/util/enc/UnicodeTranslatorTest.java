/*
 * Checks UnicodeTranslator in both directions: code-page bytes of a font to Unicode characters, a
 * custom two-byte table loaded from text, the search for a fallback font that holds a given
 * character, and named entity output. load adds the default encodings once, before any test runs.
 * The four FontEntry constants pair a font name with a code page number and are shared by the
 * tests.
 */
package de.lanrovia.util.enc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanrovia.util.Pair;
import de.lanrovia.util.inout.InputProxy;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RTF code-page text to Unicode and back */
class UnicodeTranslatorTest {

  static final FontEntry ARIAL = new FontEntry("Arial", 1252, 0, 0);
  static final FontEntry ARIAL_CYR = new FontEntry("Arial Cyr", 1251, 0, 0);
  static final FontEntry SYMBOL = new FontEntry("Symbol", -1001, 0xF000, 0);
  static final FontEntry MS_MINCHO = new FontEntry("MS Mincho", 932, 0, 0);

  @BeforeAll
  static void load() {
    UnicodeTranslator.loadDefaultEncodings();
  }

  @Test
  void codePageBytesToUnicode() {
    // The translator is built with code page 1252, yet the font passed to each call picks the
    // table: 0xC6 gives Ж under the 1251 font.
    UnicodeTranslator t = new UnicodeTranslator(null, 1252);
    assertEquals('\u20ac', t.charToUnicode(ARIAL, (char) 0x80));
    assertEquals('\u0416', t.charToUnicode(ARIAL_CYR, (char) 0xC6));
    assertEquals('\u03b1', t.charToUnicode(SYMBOL, (char) 0x61));
    // a double-byte character: the lead byte is held back (U+FFFE), the trail byte completes it
    assertEquals('\ufffe', t.charToUnicode(MS_MINCHO, (char) 0x88));
    assertEquals('\u4e9c', t.charToUnicode(MS_MINCHO, (char) 0x9f));
  }

  @Test
  void customTwoByteEncoding() throws Exception {
    // The table text starts with an @codepage line, then maps single bytes and, with a comma, byte
    // pairs; "0x81,0x40=0x3000" makes 0x81 a lead byte.
    UnicodeTranslator.addCustomEncoding(new InputProxy(new StringReader("@codepage 50001\n0x40=0x40\n0x81,0x40=0x3000\n")));
    UnicodeTranslator t = new UnicodeTranslator(null, 1252);
    FontEntry custom = new FontEntry("Custom", 50001, 0, 0);
    // The lead byte is held back with U+FFFE, so the next call reads 0x40 as its trail byte and
    // returns U+3000, not the single-byte 0x40 entry.
    assertEquals('\ufffe', t.charToUnicode(custom, (char) 0x81));
    assertEquals('\u3000', t.charToUnicode(custom, (char) 0x40));
  }

  @Test
  void unicodeBackToAFontThatHasIt() {
    UnicodeTranslator t = new UnicodeTranslator(null, 1252);
    ArrayList<FontProxy> fallback = new ArrayList<FontProxy>();
    fallback.add(ARIAL_CYR);
    fallback.add(SYMBOL);
    // Arial has no α, so the fallback list is searched. The result pairs the byte, as a
    // one-character string, with the font that holds it: "a" with Symbol for α, and 0xC6 with the
    // Cyrillic font for Ж.
    Pair p = t.findFontForUnicode(ARIAL, fallback, null, '\u03b1');
    assertEquals("a", p.first());
    assertEquals(SYMBOL, p.second());
    p = t.findFontForUnicode(ARIAL, fallback, null, '\u0416');
    assertEquals("\u00c6", p.first());
    assertEquals(ARIAL_CYR, p.second());
  }

  @Test
  void namedEntitiesFromTheW3cMap() throws Exception {
    UnicodeTranslator t = new UnicodeTranslator(null, 1252);
    // Named references are asked for only from 160 to 255, so 0x416 lies outside that range and
    // comes back as the character itself.
    t.loadUnicodeMapFromString("@charref 160 255 named");
    assertEquals("&nbsp;", t.encodeChar(160, false, null));
    assertEquals("&eacute;", t.encodeChar(0xE9, false, null));
    assertEquals("\u0416", t.encodeChar(0x416, false, null));
  }
}
