/*
 * Code page 737 as a one-byte encoding, backed by the JDK x-IBM737 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP737 extends EncodingCharset {
  public EncodingCP737() { super("x-IBM737", 737, false); }
}
