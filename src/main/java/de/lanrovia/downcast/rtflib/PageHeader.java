/*
 * Writes a page header as one RTF group: the opening brace, a control word chosen from the page
 * type, bookmark marks, the appended paragraphs, lists, tables or text boxes, and the closing
 * brace. The page type comes from the constructor; null leaves "all", which selects the plain
 * header word.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class PageHeader extends Element2 {

  /**
   * Page type: firstpage, evenpages, oddpages; any other value
   * writes a header for all pages.
   */
  String pageType = "all";

  public PageHeader(RtfDocument doc, String pageType_) throws UpcastException {
    super(doc);
    if (pageType_ != null) pageType = pageType_;
  }

  @Override
  protected void init() {
    setFrame(new StyleProps(getDocument(), this, true));
  }

  /**
   * Always null, even when paragraphs were appended, so callers of this method never get a
   * paragraph from inside the header.
   */
  @Override
  public Paragraph findLastParagraph() {
    return null;
  }

  @Override
  protected String describe() {
    return "Pageheader";
  }

  @Override
  public void writeElement(Writer w, int level)
      throws UpcastException {
    enterRender();

    try {

      if (getLastParagraph() != null) {
      }

      // Opening the group first keeps the destination word and all header content together until
      // closeGroup.
      openGroup(w);

      // Only the exact strings "firstpage", "evenpages" and "oddpages" select headerf, headerl and
      // headerr; any other value, including "all" or text with different case, falls through to
      // header.
      if (pageType.equals("firstpage")) {
          writeControlWord(w, "headerf");
      }
      else if (pageType.equals("evenpages")) {
          writeControlWord(w, "headerl");
      }
      else if (pageType.equals("oddpages")) {
          writeControlWord(w, "headerr");
      }
      else {
          writeControlWord(w, "header");
      }

      writeBookmarkMarks(w, level, true);

      writeChildren(w, level);

      writeBookmarkMarks(w, level, false);

      closeGroup(w);
    } catch (IOException ex)  {
      throw new UpcastException(ex);
    }

    exitRender();
  }

  @Override
  protected boolean isLeaf() {
    return true;
  }

  @Override
  protected boolean allowsParentSearch() {
    return true;
  }

  @Override
  public Paragraph appendParagraph() throws UpcastException {
    return (Paragraph) addChild(new Paragraph(this.getDocument()));
  }

  @Override
  public RtfList appendList() throws UpcastException {
    return (RtfList) addChild(new RtfList(this.getDocument()));
  }

  @Override
  public TableElement appendTable() throws UpcastException {
    return (TableElement) addChild(new TableElement(this.getDocument()));
  }
  @Override
  public TextBox appendTextBox() throws UpcastException {	  
    return (TextBox) addChild(new TextBox(this.getDocument()));
  }
}
