/*
 * Code page 1258 as a one-byte encoding, backed by the JDK windows-1258 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1258 extends EncodingCharset {
  public EncodingCP1258() { super("windows-1258", 1258, false); }
}
