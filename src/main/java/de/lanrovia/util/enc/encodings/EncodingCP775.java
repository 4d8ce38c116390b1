/*
 * Code page 775 as a one-byte encoding, backed by the JDK IBM775 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP775 extends EncodingCharset {
  public EncodingCP775() { super("IBM775", 775, false); }
}
