/*
 * Code page 949 as a two-byte encoding, backed by the JDK x-windows-949 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP949 extends EncodingCharset {
  public EncodingCP949() { super("x-windows-949", 949, true); }
}
