/*
 * Code page 863 as a one-byte encoding, backed by the JDK IBM863 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP863 extends EncodingCharset {
  public EncodingCP863() { super("IBM863", 863, false); }
}
