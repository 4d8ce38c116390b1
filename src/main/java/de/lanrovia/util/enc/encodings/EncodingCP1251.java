/*
 * Code page 1251 as a one-byte encoding, backed by the JDK windows-1251 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP1251 extends EncodingCharset {
  public EncodingCP1251() { super("windows-1251", 1251, false); }
}
