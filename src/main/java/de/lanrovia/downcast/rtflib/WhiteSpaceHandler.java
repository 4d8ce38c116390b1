package de.lanrovia.downcast.rtflib;

/**
* <p/>A whitespace postprocessing interface implemented by
* the whitespace handlers (e.g. the XSL-FO and CSS3 whitespace
* algorithms, or a no-op handler).</p>
*
* <p/>The handlers are informed about element starts and ends
* and about text content, and collapse/strip whitespace
* sequences in the text chunks accordingly.</p>
*
*
**/
public interface WhiteSpaceHandler
{
  /**
   * <p/>A new element is started...</p>
   *
   * @param eleType the type of the element (e.g. 'inline', 'block', null)
   * @param wrapOpt the wrap-option property
   * @param lfTreat the linefeed-treatment property
   * @param wsTreat the white-space-treatment property
   * @param saTreat the all-space-treatment property
   *
   */
  public void startElement(String eleType, String wrapOpt, String lfTreat, String wsTreat, String saTreat);

  /**
   * <p/>A XSL-FO element has finished.</p>
   */
  public void endElement();

  /**
   * <p/>Some text has been appended by the RTF SAX handler.</p>
   *
   * @param oldText the oxtRTFOText chunk
   * @param newText the text content
   */
  public void text(RTFOText oldText, String newText);

}
