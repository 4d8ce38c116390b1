/*
 * Code page 1257 as a one-byte encoding, backed by the JDK windows-1257 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1257 extends EncodingCharset {
  public EncodingCP1257() { super("windows-1257", 1257, false); }
}
