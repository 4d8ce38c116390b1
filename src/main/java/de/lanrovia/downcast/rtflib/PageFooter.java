/*
 * Writes a page footer as one RTF group whose first control word selects the pages it applies to,
 * followed by bookmark marks and the children added through the append methods. The page type
 * given to the constructor picks the word; null keeps "all", which gives the plain footer word.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class PageFooter extends Element2 {

  /**
   * Page type: firstpage, evenpages, oddpages; any other value
   * writes a footer for all pages.
   */
  String pageType = "all";

  public PageFooter(RtfDocument doc, String pageType_) throws UpcastException {
    super(doc);
    if (pageType_ != null) pageType = pageType_;
  }

  @Override
  protected void init() {
    setFrame(new StyleProps(getDocument(), this, true));
  }

  /**
   * Returns null whatever the footer contains, so this method never reports a paragraph inside the
   * footer.
   */
  @Override
  public Paragraph findLastParagraph() {
    return null;
  }

  @Override
  protected String describe() {
    return "Pagefooter";
  }

  @Override
  public void writeElement(Writer w, int level)
      throws UpcastException {
    enterRender();

    try {

      if (getLastParagraph() != null) {
      }

      // The group is opened before the destination word and closed after the children, so all
      // footer content stays inside it.
      openGroup(w);

      // Matching is exact and case-sensitive: "firstpage" gives footerf, "evenpages" gives
      // footerl, "oddpages" gives footerr, and anything else, such as "all" or "FirstPage", gives
      // the plain footer word.
      if (pageType.equals("firstpage")) {
          writeControlWord(w, "footerf");
      }
      else if (pageType.equals("evenpages")) {
          writeControlWord(w, "footerl");
      }
      else if (pageType.equals("oddpages")) {
          writeControlWord(w, "footerr");
      }
      else {
          writeControlWord(w, "footer");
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
