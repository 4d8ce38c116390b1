/*
 * Code page 866 as a one-byte encoding, backed by the JDK IBM866 charset.
 */
package de.lanrovia.util.enc.encodings;

public class EncodingCP866 extends EncodingCharset {
  public EncodingCP866() { super("IBM866", 866, false); }
}
