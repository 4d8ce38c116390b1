/*
 * Writes an inline bookmark: a bkmkstart group, then its children, then a bkmkend group, all
 * inside the element's change-revision markers. A null or empty name writes only the children.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
* Bookmark target element<br>
* Writes a bookmark start and, unless the name is a user style name, a bookmark end around its children<br>
*/
public class BookmarkTarget extends Inline {
  String bookmarkName = null;

  public BookmarkTarget(RtfDocument document, String name) throws UpcastException {
    super(document);
    bookmarkName = name;
  }
  
  @Override
  protected void init() throws UpcastException {;}

  @Override
  public boolean writeItem(Writer dest, int formatCode, RtfProperty token) throws UpcastException { 
    // Items with property id 264 are reported as handled and nothing is written for them; every
    // other item goes to the inherited writer.
    if(token.getPropertyId() == 264) {
      return true;
    }
    return super.writeItem(dest, formatCode, token);
  }

  @Override
  public void writeElement(Writer dest, int formatCode) throws UpcastException {
    enterRender();
    RevisionStamp revs = getChangeRevision();
    if(bookmarkName != null && bookmarkName.length() > 0) {
      try {
        writeRevision(dest, revs, true);
        openGroup(dest);
        writeCommand(dest, "bkmkstart");
        writeNamedText(dest, bookmarkName, 0);
        closeGroup(dest);
        writeChildren(dest, formatCode);
        // The closing mark is left out when the document has a user style with the same name, so
        // such a bookmark gets only a start mark.
        if(getDocument().hasUserStyleName(bookmarkName) == false) {
          openGroup(dest);
          writeCommand(dest, "bkmkend");
          writeNamedText(dest, bookmarkName, 0);
          closeGroup(dest);
        }
        writeRevisionEnd(dest, revs, true);
      }
      catch(IOException ioe) {
        throw new UpcastException(ioe);
      }
    }
    else {
      writeChildren(dest, formatCode);
    }
    exitRender();
  }

  @Override
  protected String describe() { return "Target"; }

}
