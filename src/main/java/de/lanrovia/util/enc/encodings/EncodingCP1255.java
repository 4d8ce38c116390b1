/*
 * Code page 1255 as a one-byte encoding, backed by the JDK windows-1255 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1255 extends EncodingCharset {
  public EncodingCP1255() { super("windows-1255", 1255, false); }
}
