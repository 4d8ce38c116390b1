/*
 * Code page 857 as a one-byte encoding, backed by the JDK IBM857 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP857 extends EncodingCharset {
  public EncodingCP857() { super("IBM857", 857, false); }
}
