/*
 * Code page 936 as a two-byte encoding, backed by the JDK GBK charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP936 extends EncodingCharset {
  public EncodingCP936() { super("GBK", 936, true); }
}
