package de.lanrovia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.BitSet;

public class CustomURLEncoder
{
  public static final int kPlatformWindows = 1;
  public static final int kPlatformMac = 2;
  public static final int kPlatformUnix = 3;

  static BitSet safeChars = null;
  
  static
  {
    // ASCII letters, digits and - _ . ~ are copied unchanged; every other character is
    // percent-encoded.
    safeChars = new BitSet(256);
    int i;

    for (i = 'a'; i <= 'z'; i++)
    {
      safeChars.set(i);
    }
    for (i = 'A'; i <= 'Z'; i++)
    {
      safeChars.set(i);
    }
    for (i = '0'; i <= '9'; i++)
    {
      safeChars.set(i);
    }

    //  implicit chars
    safeChars.set('-');
    safeChars.set('_');
    safeChars.set('.');
    safeChars.set('~');
  }

  private CustomURLEncoder()
    {
    }
  
  /**
   * Percent-encodes the given string using its UTF-8 bytes.
   * 
   * @deprecated this method usually should not be used. use java's URLEncoder instead.
   *
   * @param s the string to encode
   *
   * @return String with changed characters
   */
  public static String encode ( String s)
    {
    StringBuffer out = new StringBuffer(s.length());
    ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
    OutputStreamWriter writer = null;
    try
    {
      writer = new OutputStreamWriter(buf, "UTF-8"); //$NON-NLS-1$
    }
    catch (Exception e)
    {
    }

    for (int i = 0; i < s.length(); i++)
    {
      int c = s.charAt(i);
      // Characters above 255 are never set in the BitSet, so they always take the encoding branch.
      if (safeChars.get(c))
      {
        out.append((char)c);
      }
      else
      {
        try
        {
          writer.write(c);
          writer.flush();
        }
        catch (IOException e)
        {
          buf.reset();
          continue;
        }
        byte[] ba = buf.toByteArray();
        for (int j = 0; j < ba.length; j++)
        {
          out.append('%');
          // Each UTF-8 byte becomes %XX. The mask after >> 4 removes the sign extension of bytes
          // above 0x7F. For example, 'é' gives bytes C3 A9, written as %C3%A9.
          char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
          
          if (Character.isLetter(ch)) {
            // forDigit returns lowercase a..f, and subtracting 32 turns them into A..F.
            ch -= 32;
          }
          
          out.append(ch);
          ch = Character.forDigit(ba[j] & 0xF, 16);
          
          if (Character.isLetter(ch)) {
            ch -= 32;
          }
          out.append(ch);
        }
        // Clearing the buffer keeps this character's bytes out of the next character's escape.
        buf.reset();
      }
    }

    return out.toString();
    }

  /**
   * Decodes the given percent-encoded string, reading the bytes as UTF-8.
   *
   * @deprecated this method usually should not be used. use java's URLEncoder instead.
   * 
   * @param s the string to decode
   *
   * @return String with changed characters.
   */
  public static String decode ( String s)
    {
    // mode is 1 after a '%', while encoded collects up to two hex digits. That byte is written
    // when the next character arrives or at the end. Raw non-ASCII characters become UTF-8 bytes,
    // so raw and escaped text decode together: "a%C3%A9" gives "aé".
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int mode = 0;
    String encoded = "";
    for (int i = 0; i < s.length(); i++)
    {
      int c = s.charAt(i);

      // The pending byte is written before the current character is handled, so "%414" gives "A4".
      if (encoded.length() >= 2)
      {
        mode = 0;
        buf.write((char)(Integer.parseInt(encoded, 16)));
        encoded = "";
      }

      if (c == '%') //encoded sequence starting?
      {
        // A '%' directly after a '%' writes one literal '%'.
        if (mode != 0)  //if % follows % (%% -> '%')
        {
          mode = 0;
          buf.write(c);
        }
        else
          mode = 1;
      }
      else if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')))  //normal char?
      {
        if (c < 128)
        {
          buf.write(c);
        }
        else //coded representation?
        {
          try
          {
            byte[] ba = (new String("" + (char)c)).getBytes("UTF-8");
            for (int j = 0; j < ba.length; j++)
            {
              buf.write(ba[j]);
            }
          }
          catch (Exception e)
          {
          }
        }
      }
      else
      {
        if (mode == 0)
          buf.write(c);
        else
        {
          if (encoded.length() < 2)
            encoded = encoded + (new Character((char)c)).toString();
        }
      }
    }

    // An escape that ends with only one hex digit is dropped.
    if (encoded.length() >= 2)
    {
      mode = 0;
      buf.write((char)(Integer.parseInt(encoded, 16)));
      encoded = "";
    }

    try
    {
      return buf.toString("UTF-8");
    }
    catch (Exception e)
    {
    }

    return "";
    }
        
    /**
     * Encodes a String so that it can be used as part of a URI's <em>query</em> 
     * component (RFC2396 3.4). See {@link java.net.URI#URI(String)} for details 
     * about the URI format.
     * 
     * @param value the String to be encoded
     * @return the encoded value
     * 
     * @see #decodeQuery(String)
     */
    public static String encodeQuery(final String value) {
        try {
            // With only a query given, the URI string starts with '?', which substring(1) removes;
            // "a b" gives "a%20b". On any exception the class's own encode is used.
            return (new URI(null, null, null, value, null)).toString().substring(1);
        }
        catch(Exception ex) {
            return encode(value);
        }
    }
    
    /**
     * Decodes a String that is part of a URI's <em>query</em> component 
     * (RFC2396 3.4). See {@link java.net.URI#URI(String)} for details 
     * about the URI format.
     * 
     * @param value the String to be decoded
     * @return the decoded String
     * 
     * @see #encodeQuery(String)
     */
    public static String decodeQuery(final String value) {
        try {
            return (new URI("?" + value)).getQuery();
        }
        catch(Exception ex) {
            return decode(value);
        }
    }

    /**
     * Encodes a String so that it can be used as part of a URI's <em>fragment</em> 
     * component (RFC2396 3.5). See {@link java.net.URI#URI(String)} for details 
     * about the URI format.
     * 
     * @param value the String to be encoded
     * @return the encoded value
     * 
     * @see #decodeFragment(String)
     */
    public static String encodeFragment(final String value) {
        try {
            // This works as for the query, but the leading character is '#'.
            return (new URI(null, null, null, value)).toString().substring(1);
        }
        catch(Exception ex) {
            return encode(value);
        }
    }
    
    /**
     * Decodes a String that is part of a URI's <em>fragment</em> component 
     * (RFC2396 3.5). See {@link java.net.URI#URI(String)} for details 
     * about the URI format.
     * 
     * @param value the String to be decoded
     * @return the decoded String
     * 
     * @see #encodeFragment(String)
     */
    public static String decodeFragment(final String value) {
        try {
            return (new URI("#" + value)).getFragment();
        }
        catch(Exception ex) {
            return decode(value);
        }
    }
    
    /**
     * Encodes a String so that it can be used within a URI's <em>path</em> 
     * component (rfc2396; see java.net.URI for details). Slashes are kept
     * as path separators.
     * 
     * @param value the String to be encoded
     * @return the encoded value
     * 
     * @see #decodePathSegment(String)
     */
    public static String encodePathSegment(final String value) {
        try {
            String SEGMENT_PREFIX = "." + "/";
            // The two-character "./" prefix is added before encoding and cut off again by its
            // length.
            return (new URI(null, null,  SEGMENT_PREFIX + value, null)).toString().substring(SEGMENT_PREFIX.length());
        }
        catch(Exception ex) {
            return encode(value);
        }
    }
    
    /**
     * Decodes a String that is part of a URI's <em>path</em> 
     * component (rfc2396; see java.net.URI for details).
     * 
     * @param value the String to be decoded
     * @return the decoded String
     * 
     * @see #encodePathSegment(String)
     */
    public static String decodePathSegment(final String value) {
        try {
            String SEGMENT_PREFIX = "." + "/";
            // getPath returns the decoded path, which still starts with the "./" prefix.
            return (new URI(SEGMENT_PREFIX + value)).getPath().substring(SEGMENT_PREFIX.length());
        }
        catch(Exception ex) {
            return decode(value);
        }
    }
}
