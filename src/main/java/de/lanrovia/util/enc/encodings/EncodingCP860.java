/*
 * Code page 860 as a one-byte encoding, backed by the JDK IBM860 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP860 extends EncodingCharset {
  public EncodingCP860() { super("IBM860", 860, false); }
}
