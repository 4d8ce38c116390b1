/*
 * Code page 1253 as a one-byte encoding, backed by the JDK windows-1253 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1253 extends EncodingCharset {
  public EncodingCP1253() { super("windows-1253", 1253, false); }
}
