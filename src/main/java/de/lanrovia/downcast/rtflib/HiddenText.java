/*
 * Writes its children as hidden RTF text: a group carrying the v control word, wrapped in the
 * element's change-revision marks.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * <p/>Some Hidden content. Shudders :)</p>
 *
 *
 **/
public class HiddenText
  extends Inline
{
  public HiddenText(RtfDocument doc)
    throws UpcastException
  {
    super(doc);
  }

  protected void init()
    throws UpcastException
  {
  }

  protected String describe()
  {
    return "Hidden";
  }

  public void writeElement(Writer out, int level)
      throws UpcastException
  {
    enterRender();
    RevisionStamp rev = getChangeRevision();
    try
    {
      openGroup(out);
      // v applies to everything up to closeGroup, so only this element's children are hidden.
      writeControlWord(out, "v");
      writeRevision(out, rev, false);
      writeChildren(out, level);
      writeRevisionEnd(out, rev, false);
      closeGroup(out);
    }
    catch (IOException ex)
    {
      // An IOException is wrapped, and exitRender is then not reached.
      throw new UpcastException(ex);
    }
    exitRender();
  }
}
