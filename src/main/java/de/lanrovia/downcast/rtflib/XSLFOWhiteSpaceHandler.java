package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.util.Stack;

/**
* <p/>A XSL-FO whitespace handler implementation.</p>
*
* <p/>Used by XSLFOImportHandler.</p>
*
* <p/>See also the CSS3 whitespace algorithm, which is
* not used by default.</p>
*
**/
public class XSLFOWhiteSpaceHandler
  implements WhiteSpaceHandler
{

  /**
   * The same as the CSS3 state, but without preservation: in this handler whitespace is always
   * collapsed.
   */
  private class StyleState
  {
    public boolean pendingSpace = false;     // pending whitespace (to be printed or not)
    public boolean atLineStart  = true;      // a new element started
    public boolean needsSpace   = false;     // issue a space character before the next non-whitespace character sequence
    RTFOText lastText           = null;      // the last RTFO that was added
    String   elementType        = null;
    public StyleState(String etype)
    {
      this.elementType = etype;
    }

    public void copyTo(StyleState other)
    {
      other.pendingSpace = this.pendingSpace;
      other.atLineStart  = this.atLineStart;
      other.needsSpace   = this.needsSpace;
      other.lastText     = this.lastText;
    }

    public String toString()
    {
      return "{ws=" + pendingSpace + ", es=" + atLineStart + ", ps=" + needsSpace + "}";
    }

  }

  private LogSource logger = StaticLogger.getLogger();       // gather logger from configuration
  private Stack     states = new Stack();

  public XSLFOWhiteSpaceHandler()
  {
    states.push(new StyleState(""));
  }

  /**
   * <p/>A new element is started...</p>
   *
   * @param eleType the type of the element (XSL-FO)
   * @param wrapOpt the wrap-option property
   * @param lfTreat the linefeed-treatment property
   * @param wsTreat the white-space-treatment property
   * @param saTreat the all-space-treatment property
   *
   */
  public void startElement(String eleType, String wrapOpt, String lfTreat, String wsTreat, String saTreat)
  {
    if (logger.isDebugEnabled())
      logger.detail("start element, type=" + eleType);

    // disregard all these attributes in XSL-FO...

    if ( (eleType != null) && ( (!eleType.equals("inline")) && (!eleType.equals("inline-block")) ) )
      states.push(new StyleState(eleType));
    else
    {
      // inline element...
      //
      if (eleType == null)
        eleType = "inline";

      StyleState cur = (StyleState)states.peek();   // old state
      if (cur.needsSpace)
      {
        cur.lastText.appendText2(" ");
        cur.needsSpace   = false;
        // After an inline-block, pendingSpace stays false, so leading whitespace inside it still
        // owes a space instead of being merged into the one just emitted.
        cur.pendingSpace = !(eleType.equals("inline-block"));
      }

      states.push(new StyleState(eleType));
      cur.copyTo((StyleState)states.peek());
    }
  }

  /**
   * <p/>A XSL-FO element has finished.</p>
   */
  public void endElement()
  {
    String eleType = ((StyleState)states.peek()).elementType;

    if (logger.isDebugEnabled())
      logger.detail("end element, type=" + eleType);

    // Only "inline" hands its state back to the parent. An inline-block is simply popped, so
    // spacing inside it does not reach the text after it.
    if ( (eleType != null) && eleType.equals("inline"))
    {
      StyleState old = (StyleState)states.pop();
      old.copyTo((StyleState)states.peek());
    }
    else
      states.pop();
  }

  /**
   * <p/>Some text has been appended by the RTF SAX handler.</p>
   *
   * @param text the oxtRTFOText chunk
   * @param old  the text content
   */
  public void text(RTFOText text, String old)
  {
    // Example: with state at line start, " x  y" gives "x y". The leading whitespace is dropped,
    // and the inner run becomes one space placed before "y".
    StringBuffer obuf   = new StringBuffer(old.length());
    StyleState   cur    = (StyleState)states.peek();

    boolean wasSpace = cur.needsSpace;
    RTFOText lastText = cur.lastText;

    for (int i = 0; i < old.length(); i++)
    {
      char ch = old.charAt(i);

      if (Character.isWhitespace(ch))
      {
        if (cur.atLineStart == false)
        {
          if (cur.pendingSpace == false)
          {
            cur.pendingSpace = true;      // the first sequence of whitespace
            cur.needsSpace   = true;
          }
          else
            cur.pendingSpace = true;      // the nth sequence of whitespace: only retain
        }
        else
          cur.pendingSpace = true;        // a start of an element; skipping...
      }
      else
      {
        if (cur.needsSpace)
        {
          if (wasSpace)
          {
            // well, appending the whitespace to the end of the last text chunk,
            // as this one seems to lie in some distant inline element layer :p

            lastText.appendText2(" ");
            cur.needsSpace = false;
            wasSpace       = false;
          }
          else
          {
            // a plain space to the current chunk...
            obuf.append(" ");
            cur.needsSpace = false;
          }

        }

        // copy the text content, now with newly appended whitespace
        cur.pendingSpace = false;
        cur.atLineStart  = false;
        obuf.append(ch);
      }
    }

    if (logger.isDebugEnabled())
      logger.detail("in='" + old + "' out='" + obuf.toString() + "'");

    text.setText(obuf.toString());

    // An all-whitespace chunk that follows an owed space keeps the previous lastText, so the space
    // goes where the visible text ends.
    if (wasSpace && (obuf.toString().length() == 0))
    {
      // this was a completely empty text chunk which we didn't need anyway...
      cur.lastText = lastText;
    }
    else
    {
      // now setup my last element...
      cur.lastText = text;
    }
  }
}
