/*
 * Code page 862 as a one-byte encoding, backed by the JDK IBM862 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP862 extends EncodingCharset {
  public EncodingCP862() { super("IBM862", 862, false); }
}
