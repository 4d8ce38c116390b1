/*
 * Code page 1250 as a one-byte encoding, backed by the JDK windows-1250 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1250 extends EncodingCharset {
  public EncodingCP1250() { super("windows-1250", 1250, false); }
}
