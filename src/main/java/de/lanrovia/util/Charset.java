/*
 * Maps the two supported charset names to constants; forName upper-cases a name and throws
 * UplException for any name other than these two.
 */
package de.lanrovia.util;

import de.lanrovia.upcast.upl.prg.UplException;

public enum Charset
{
  ISO_8859_1("ISO-8859-1"),
  UTF_8("UTF-8");
  
  private final String charsetName;
  
  private Charset(String charsetName)
  {
    this.charsetName = charsetName;
  }
  
  public String getCharsetName()
  {
    return charsetName;
  }
  
  public static Charset forName(String charsetName)
      throws UplException
  {
    // Only the argument is upper-cased, which works because both stored names are already upper
    // case, so "utf-8" yields UTF_8.
    String charsetNameUpper = charsetName.toUpperCase();
    if (ISO_8859_1.getCharsetName().equals(charsetNameUpper))
      return ISO_8859_1;
    else if (UTF_8.getCharsetName().equals(charsetNameUpper))
      return UTF_8;
    else
      throw new UplException("'" + charsetName + "' is no valid charset."
          , UplException.kEXCEPTION);
  }
}
