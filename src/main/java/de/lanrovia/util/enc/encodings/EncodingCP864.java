/*
 * Code page 864 as a one-byte encoding, backed by the JDK IBM864 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP864 extends EncodingCharset {
  public EncodingCP864() { super("IBM864", 864, false); }
}
