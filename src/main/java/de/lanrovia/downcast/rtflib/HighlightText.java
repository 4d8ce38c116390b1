package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

/**
 * <p/>Some highlighted content.</p>
 *
 *
 **/
public class HighlightText
  extends Inline
{
  /**
   * White is the default when no colour is given. An invalid colStr is passed to createColor as it
   * stands.
   */
  CSSColorValue color = CSSValue.createColor("#FFFFFF");

  public HighlightText(RtfDocument doc, String colStr)
    throws UpcastException
  {
    super(doc);
    if (colStr != null)
      color = CSSValue.createColor(colStr);
    doc.getColorTable().getOrAddColor(color); // enters the colour into the table before output
  }

  protected void init()
    throws UpcastException
  {
  }

  protected String describe()
  {
    return "Highlight";
  }

  public void writeElement(Writer out, int level)
      throws UpcastException
  {
    enterRender();
    RevisionStamp rev = getChangeRevision();
    try
    {
      openGroup(out);
      writeRevision(out, rev, false);
      // Colours are written as an index into the document colour table, which holds this colour
      // since the constructor entered it.
      writeControlLong(out, "highlight", getDocument().getColorTable().findColor(color).getColorTableIndex());
      writeBookmarkMarks(out, level, true);
      writeChildren(out, level);
      writeBookmarkMarks(out, level, false);
      // Closes the revision, as the other elements do.
      writeRevisionEnd(out, rev, false);
      closeGroup(out);
    }
    catch (IOException ex)
    {
      throw new UpcastException(ex);
    }
    exitRender();
  }
}
