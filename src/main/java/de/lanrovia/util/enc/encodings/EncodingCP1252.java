/*
 * Code page 1252 as a one-byte encoding, backed by the JDK windows-1252 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1252 extends EncodingCharset {
  public EncodingCP1252() { super("windows-1252", 1252, false); }
}
