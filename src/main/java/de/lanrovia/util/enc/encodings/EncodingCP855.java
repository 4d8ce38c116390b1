/*
 * Code page 855 as a one-byte encoding, backed by the JDK IBM855 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP855 extends EncodingCharset {
  public EncodingCP855() { super("IBM855", 855, false); }
}
