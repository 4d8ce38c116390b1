/*
 * Code page 932 as a two-byte encoding, backed by the JDK windows-31j charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP932 extends EncodingCharset {
  public EncodingCP932() { super("windows-31j", 932, true); }
}
