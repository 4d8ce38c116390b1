package de.lanrovia.util;

import java.util.Base64;

/**
 * Turns binary data (digests, signatures, embedded objects) into text and back, as Base64.
 */
public class PasswordCodec {
  public static String encode( byte[] data)
    {
    // Standard alphabet with "=" padding and no line breaks.
    return Base64.getEncoder().encodeToString(data);
    }

  /**
   * Line breaks and other whitespace in the text are skipped.
   */
  public static byte[] decode( String text)
    {
    // Any other character outside the Base64 alphabet is skipped as well.
    return Base64.getMimeDecoder().decode(text);
    }
  }
