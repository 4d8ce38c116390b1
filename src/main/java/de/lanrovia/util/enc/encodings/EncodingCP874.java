/*
 * Code page 874 as a one-byte encoding, backed by the JDK x-windows-874 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP874 extends EncodingCharset {
  public EncodingCP874() { super("x-windows-874", 874, false); }
}
