package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.util.Stack;

/**
* <p/>A CSS3 whitespace handler implementation.</p>
**/
public class CSS3WhiteSpaceHandler
  implements WhiteSpaceHandler
{

  /**
   * Whitespace state for one element level. Inline levels inherit the state of their parent and
   * hand it back when they end.
   */
  private class StyleState
  {
    public boolean pendingSpace = false;     // pending whitespace (to be printed or not)
    public boolean atLineStart  = true;      // a new element started
    public boolean needsSpace   = false;     // issue a space character before the next non-whitespace character sequence
    /**
     * Set from all-space-treatment="preserve". It is not copied by copyTo, so an inline child
     * starts without preservation unless its own saTreat sets it.
     */
    public boolean preserve     = false;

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
  private Stack<StyleState> states = new Stack<StyleState>();

  public CSS3WhiteSpaceHandler()
  {
    // The base entry ensures that peek() and the inline pop in endElement always find a parent.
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
      logger.detail("start element, type=" + eleType + "  wrap-option: " + wrapOpt + "  linefeed-treatment: " + lfTreat +  "  white-space-treatment: " + wsTreat + "  all-space-treatment: " + saTreat);

    // A null type is treated as inline. Every other non-"inline" type gets a fresh state, so a new
    // block drops any pending space.
    if ( (eleType != null) && ( !eleType.equals("inline") ) )
      states.push(new StyleState(eleType));
    else
    {
      // inline element...
      //
      StyleState cur = (StyleState)states.peek();   // old state
      if (cur.needsSpace)
      {
        // A space that is still owed goes onto the previous chunk before the inline starts. This
        // assumes lastText is not null whenever needsSpace is set.
        cur.lastText.appendText2(" ");
        cur.needsSpace   = false;
        cur.pendingSpace = true;
      }

      states.push(new StyleState(eleType));
      cur.copyTo((StyleState)states.peek());
    }

    // process all-space-treatment
    if (saTreat != null)
      states.peek().preserve = saTreat.equals("preserve");
  }

  /**
   * <p/>A XSL-FO element has finished.</p>
   */
  public void endElement()
  {
    String eleType = ((StyleState)states.peek()).elementType;

    if (logger.isDebugEnabled())
      logger.detail("end element, type=" + eleType);

    // An inline level gives its state back to the parent, so spacing carries across the inline
    // boundary. For other types, the parent state before the element was opened is restored.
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
    // Collapses each run of whitespace to one space, which is emitted only before the next
    // non-whitespace character. Whitespace at the start of an element is dropped. Example: "  a  b
    // " becomes "a b", and a trailing space is owed.
    StringBuffer obuf   = new StringBuffer(old.length());
    StyleState   cur    = (StyleState)states.peek();

    boolean wasSpace = cur.needsSpace;
    RTFOText lastText = cur.lastText;

    for (int i = 0; i < old.length(); i++)
    {
      char ch = old.charAt(i);

      if (Character.isWhitespace(ch) && (!cur.preserve))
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
          // The space was owed before this chunk began, so it goes on the previous chunk to stay
          // inside that chunk's formatting.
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
      logger.detail("in='" + old + "' out='" + obuf.toString() + "'" + "  preserve=" + cur.preserve);

    text.setText(obuf.toString());

    // A chunk that produced nothing does not replace lastText, so a later owed space still goes to
    // the chunk that really ended with text.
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
