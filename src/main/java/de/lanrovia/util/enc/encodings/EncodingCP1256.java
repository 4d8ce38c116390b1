/*
 * Code page 1256 as a one-byte encoding, backed by the JDK windows-1256 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1256 extends EncodingCharset {
  public EncodingCP1256() { super("windows-1256", 1256, false); }
}
