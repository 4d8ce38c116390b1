/*
 * Code page 861 as a one-byte encoding, backed by the JDK IBM861 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP861 extends EncodingCharset {
  public EncodingCP861() { super("IBM861", 861, false); }
}
