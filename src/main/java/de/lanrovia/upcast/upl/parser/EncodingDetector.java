package de.lanrovia.upcast.upl.parser;

import de.lanrovia.util.Crypt;
import de.lanrovia.util.inout.InputProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simplistic attempt at detecting file encoding
 * and reading it using correct encoding.
 * 
 * This looks for a UTF byte order mark and picks the encoding based upon that.
 * If no BOM is found, a default encoding is used.
 */
public class EncodingDetector
{
  /**
   * The table is indexed by the ENCODING_ constants. Entry 0 is the unknown case, and codes 6 and
   * 7 have no entry, so they must never be used as indexes.
   */
  public static String[] encodings = { "", "UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE" };
  public static String defaultEncoding = "ISO-8859-1";
  
  /**
   * Detects encoding and creates apropriate reader.
   * @param source              source to read.
   * @param defaultEncoding     encoding used when neither a BOM nor a #charset declaration is found
   * @param codingCryptKey      key to decrypt the source with, or null for an unencrypted source
   * @return returns a reader decoding the source.
   */
  public static Reader openReader(String source, String defaultEncoding, String codingCryptKey) throws Exception
  {
    InputProxy proxy = new InputProxy(source);
    InputStream inStream;
    Reader inReader = null;
    if (codingCryptKey != null)
    {
        // keys that are empty or not 30 characters long fall back to the default key
        if (codingCryptKey.equals("") | codingCryptKey.length() != 30)
          inStream = new Crypt(proxy.getByteStream(), "YOUR_CODING_CRYPT_KEY");
        else
          inStream = new Crypt(proxy.getByteStream(), codingCryptKey);
    }
    else
        inStream = proxy.getByteStream();
    BufferedInputStream bis = new BufferedInputStream(inStream, 1024);
    
    // Passing true skips past any BOM, so the reads below start after it.
    int encType = detectEncoding(bis, true);
    String charsetName;

    // Codes 6 and 7 pass this test and would index past the end of encodings.
    if (encType > ENCODING_UNKNOWN)
        charsetName = encodings[encType];    
    else
        charsetName = "ASCII";
    
    byte[] buf = new byte[256];
    // The declaration is read in a 256-byte window and then reset, so the real reader still sees
    // it and has to skip it.
    bis.mark(256); // 256 bytes read ahead
    bis.read(buf, 0, buf.length);
    try { bis.reset(); } catch (IOException ex) {}
    // now, parse the buffer to look for a charset declaration
    InputStreamReader charSet = new InputStreamReader(new ByteArrayInputStream(buf), charsetName);
    
    final int lgseek = 8;
    char[] doublebuf = new char[256]; 
    // A single read may return fewer than 8 chars; unfilled slots stay as char 0 and the
    // comparison then fails.
    charSet.read(doublebuf, 0, lgseek); 
    String possibleTokenword = new String(doublebuf).substring(0, lgseek);
    StringBuffer charsetString = null; // charsetString is just a helper buffer to build the matched string piecewise
    if (possibleTokenword.equals("#charset"))
    {
        // check for a specified character set the reader
        int count = 0;      // used as counter for the pre-parsing reader
        int nextCHeckChar = 0;
        boolean gotSemicolon = false;
        charsetString = new StringBuffer(); 
        while ((nextCHeckChar = charSet.read()) != -1)
        {
            count++;
            if (nextCHeckChar == ';')
            {
                gotSemicolon = true;
                break;
            }
            else
            {
                charsetString.append((char) nextCHeckChar);
                // Stops after 200 characters, counting the semicolon. Without a semicolon in that
                // range the method throws.
                if (count == 200)
                    break;
            }
        }
        if (gotSemicolon)
        {
            // This skips in bytes the declaration, #charset and semicolon included, as encoded in
            // charsetName.
            bis.skip(("#charset" + charsetString + ";").getBytes(charsetName).length);
            
            // The content must be a quoted name with optional spaces around it, for example
            // "UTF-8" .
            Pattern p = Pattern.compile("[ ]*\"([^\"]*)\"[ ]*");
            Matcher m = p.matcher(charsetString.toString());
            if (m.matches())
            {
                charsetName = m.group(1);
                if(encType <= ENCODING_UNKNOWN)
                    inReader = new InputStreamReader(bis, charsetName);
                else
                    inReader = new InputStreamReader(bis, encodings[encType]);   // a byte order mark takes precedence over the declared charset
            }
            else
            {
                throw new Exception("Encoding specification for #charset in source '" + source + "' is invalid.");
            }
        }
        else
            throw new Exception("No semicolon for #charset in source '" + source + "' is found (in the first 200 bytes).");
    }
    else if (encType > ENCODING_UNKNOWN)
    {
        inReader = new InputStreamReader(bis, encodings[encType]);       // recognized BOM
    }
    else if (defaultEncoding != null)
    {
        inReader = new InputStreamReader(bis, defaultEncoding);
    }
    else
    {
        inReader = new InputStreamReader(bis, "UTF-8");
    }
    return inReader;
    
  }    
  
  public static int ENCODING_UNKNOWN   = 0;
  public static int ENCODING_UTF8      = 1;
  public static int ENCODING_UTF16BE   = 2;
  public static int ENCODING_UTF16LE   = 3;
  public static int ENCODING_UTF32BE   = 4;
  public static int ENCODING_UTF32LE   = 5;
  public static int ENCODING_UTF32_2143= 6;
  public static int ENCODING_UTF32_3412= 7;

  
  /**
   * Looks at up to 4 leading bytes and restores the stream unless a BOM is found and the skip flag
   * is set.
   */
  private static int detectEncoding(BufferedInputStream bi, boolean jumpOverDetectedEncoding) throws Exception
  {
    byte[] buf = new byte[4];
    
    bi.mark(256);
    int read = 0;
    read = bi.read(buf, 0, buf.length);
    
    try { bi.reset(); } catch (IOException ex) {}
    
    if (read < 2)
      return ENCODING_UNKNOWN;
    
    // FE FF is tested before the 4-byte patterns, so any source starting with FE FF is reported as
    // UTF-16BE.
    if (buf[0] == (byte) 0xfe && buf[1] == (byte) 0xff)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(2);
      return ENCODING_UTF16BE;
    }
    
    // FF FE 00 00 also starts with FF FE, so this test catches it first and the UTF-32LE test
    // below is never reached.
    if (buf[0] == (byte) 0xff && buf[1] == (byte) 0xfe)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(2);
      return ENCODING_UTF16LE;
    }
    
    if (read < 3)
      return ENCODING_UNKNOWN;
    
    if (buf[0] == (byte) 0xef && buf[1] == (byte) 0xbb && buf[2] == (byte) 0xbf)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(3);
      return ENCODING_UTF8;
    }
    
    if (read < 4)
      return ENCODING_UNKNOWN;
    
    if (buf[0] == (byte) 0 && buf[1] == (byte) 0 && buf[2] == (byte) 0xfe && buf[3] == (byte) 0xff)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(4);
      return ENCODING_UTF32BE;
    }
    
    if (buf[0] == (byte) 0xff && buf[1] == (byte) 0xfe && buf[2] == (byte) 0 && buf[3] == (byte) 0)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(4);
      return ENCODING_UTF32LE;
    }
    
    if (buf[0] == (byte) 0 && buf[1] == (byte) 0 && buf[2] == (byte) 0xff && buf[3] == (byte) 0xfe)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(4);
      return ENCODING_UTF32_2143;
    }
    
    // The same bytes as the UTF-32BE test above, so ENCODING_UTF32_3412 is never returned.
    if (buf[0] == (byte) 0 && buf[1] == (byte) 0 && buf[2] == (byte) 0xfe && buf[3] == (byte) 0xff)
    {
      if (jumpOverDetectedEncoding)
        bi.skip(4);
      return ENCODING_UTF32_3412;
    }
    
    return ENCODING_UNKNOWN;
  }    
}
