/*
 * Code page 850 as a one-byte encoding, backed by the JDK IBM850 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP850 extends EncodingCharset {
  public EncodingCP850() { super("IBM850", 850, false); }
}
