package de.lanrovia.downcast.rtflib;

/**
* <p/>This is a place-holding whitespace handler implementation
* that passes text through unchanged.</p>
**/
public class NoopWhiteSpaceHandler
  implements WhiteSpaceHandler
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
  public void startElement(String eleType, String wrapOpt, String lfTreat, String wsTreat, String saTreat)
  {
  }

  /**
   * <p/>A XSL-FO element has finished.</p>
   */
  public void endElement()
  {
  }

  /**
   * <p/>Some text has been appended by the RTF SAX handler.</p>
   *
   * @param text the oxtRTFOText chunk
   * @param old  the text content
   */
  public void text(RTFOText text, String old)
  {
    // Text is kept unchanged, with no collapsing and no state.
    text.setText(old);
  }
}
