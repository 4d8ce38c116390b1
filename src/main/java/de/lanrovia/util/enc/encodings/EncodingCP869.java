/*
 * Code page 869 as a one-byte encoding, backed by the JDK IBM869 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP869 extends EncodingCharset {
  public EncodingCP869() { super("IBM869", 869, false); }
}
