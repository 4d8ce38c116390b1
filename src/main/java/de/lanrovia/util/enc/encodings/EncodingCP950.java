/*
 * Code page 950 as a two-byte encoding, backed by the JDK x-windows-950 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP950 extends EncodingCharset {
  public EncodingCP950() { super("x-windows-950", 950, true); }
}
