/*
 * Writes its children inside an RTF group that starts with plain, so character formatting is reset
 * only for the enclosed text; bookmark marks open and close around the children.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class PlainText extends Inline {

  public PlainText(RtfDocument doc) throws UpcastException {
    super(doc);
  }

  @Override
  protected void init() throws UpcastException {
  }

  @Override
  protected String describe() {
    return "Plain";
  }

  @Override
  public void writeElement(Writer w, int level)
      throws UpcastException {
    enterRender();

    try {
      openGroup(w);

      writeControlWord(w, "plain");

      writeBookmarkMarks(w, level, true);

      writeChildren(w, level);

      writeBookmarkMarks(w, level, false);

      closeGroup(w);
    } catch (IOException ex)  {
      throw new UpcastException(ex);
    }

    exitRender();
  }
}
