package de.lanrovia.util.enc.encodings;

public class EncodingJohab extends EncodingCharset {
  /**
   * Code page 1361, two-byte: lead and trail decoded by JDK x-Johab.
   */
  public EncodingJohab() { super("x-Johab", 1361, true); }
}
