/*
 * Code page 852 as a one-byte encoding, backed by the JDK IBM852 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP852 extends EncodingCharset {
  public EncodingCP852() { super("IBM852", 852, false); }
}
