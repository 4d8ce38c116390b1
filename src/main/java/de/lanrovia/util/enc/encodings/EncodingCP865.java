/*
 * Code page 865 as a one-byte encoding, backed by the JDK IBM865 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP865 extends EncodingCharset {
  public EncodingCP865() { super("IBM865", 865, false); }
}
