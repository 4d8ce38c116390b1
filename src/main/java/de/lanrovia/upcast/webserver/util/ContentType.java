/*
 * Lists the content types the web server knows, each with a MIME category, a subtype and a
 * plain-text flag. getMimeType joins category and subtype with a slash. fromMimeType maps a string
 * back to a constant by comparing it with the subtypes alone, and throws UplException when nothing
 * matches.
 */
package de.lanrovia.upcast.webserver.util;

import de.lanrovia.upcast.upl.prg.UplException;

public enum ContentType {
  
  TEXT_HTML(      "text",        "html", false)
  , TEXT_XML(      "text",         "xml", false)
  , TEXT_XHTML(    "application", "xhtml+xml", false)
  , TEXT_TXT(      "text",        "plain", true)
  , IMAGE_GIF(     "image",       "gif", false)
  , IMAGE_JPG(     "image",       "jpeg", false)
  , IMAGE_PNG(     "image",       "png", false)
  , IMAGE_ICO(     "image",       "vnd.microsoft.icon", false)
  , APPLICATION_JAVASCRIPT("application", "javascript", true);
  
  private final String category;
  private final String subtype;
  private final boolean plainText;
  
  ContentType(String category, String subtype, boolean plainText) {
    this.category = category;
    this.subtype = subtype;
    this.plainText = plainText;
  }
  
  public String getSubtype() {
    return(subtype);
  }
  
  public String getMimeType() {
    String rc = category + "/" + subtype;
    return(rc);
  }
  
  public boolean isPlainText() {
    return(plainText);
  }
  
  // matched against the subtype only, case-insensitively
  public static ContentType fromMimeType(String mimeType)
         throws UplException {
    ContentType rc = null;
    // Lowercasing the input lets "PNG" match IMAGE_PNG; a null argument throws
    // NullPointerException before any comparison.
    String lowerMimeType = mimeType.toLowerCase();
    
    // All subtypes are distinct, so the order of the checks does not change which constant is
    // returned; "xhtml+xml" maps to TEXT_XHTML and "plain" maps to TEXT_TXT.
    if (TEXT_HTML.getSubtype().equals(lowerMimeType)) {
      rc = TEXT_HTML;
    } else if (TEXT_XML.getSubtype().equals(lowerMimeType)) {
      rc = TEXT_XML;
    } else if (TEXT_XHTML.getSubtype().equals(lowerMimeType)) {
      rc = TEXT_XHTML;
    } else if (TEXT_TXT.getSubtype().equals(lowerMimeType)) {
      rc = TEXT_TXT;
    } else if (IMAGE_GIF.getSubtype().equals(lowerMimeType)) {
      rc = IMAGE_GIF;
    } else if (IMAGE_ICO.getSubtype().equals(lowerMimeType)) {
      rc = IMAGE_ICO;
    } else if (IMAGE_JPG.getSubtype().equals(lowerMimeType)) {
      rc = IMAGE_JPG;
    } else if (IMAGE_PNG.getSubtype().equals(lowerMimeType)) {
      rc = IMAGE_PNG;
    } else if (APPLICATION_JAVASCRIPT.getSubtype().equals(lowerMimeType)) {
      rc = APPLICATION_JAVASCRIPT;
    } else {
      // The message quotes the argument in its original casing.
      throw(new UplException("'" + mimeType + "' is no valid content type.", UplException.kEXCEPTION));
    }
    
    return(rc);
  }
}
