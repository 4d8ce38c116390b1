/*
 * Code page 437 as a one-byte encoding, backed by the JDK IBM437 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP437 extends EncodingCharset {
  public EncodingCP437() { super("IBM437", 437, false); }
}
