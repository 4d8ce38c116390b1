/*
 * Code page 1254 as a one-byte encoding, backed by the JDK windows-1254 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1254 extends EncodingCharset {
  public EncodingCP1254() { super("windows-1254", 1254, false); }
}
