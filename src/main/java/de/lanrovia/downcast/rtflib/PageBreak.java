package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

public class PageBreak extends Inline {

  public PageBreak(RtfDocument doc) throws UpcastException {
    super(doc);
  }

  @Override
  protected void init() throws UpcastException {
  }

  @Override
  protected String describe() {
    return "Pagebreak";
  }

  @Override
  public void writeElement(Writer w, int level)
      throws UpcastException {
    enterRender();
    
    RevisionStamp r = getChangeRevision();
    
    try {
      // A page break followed by a heading, paragraph or table becomes a "page-break" property of
      // that block instead of a control word; nothing is written then.
      if (!this.isLeaf()) {
        Element2 p = findFollowing(new Class[] {
          Heading.class, Paragraph.class, TableElement.class
        }, true);
        if (p != null) {
          // page break is set as property of the following block
          p.getFrame().
              setProperty(271,
                          CSSValue.createIdent("always"));
          // Leaves the render state before returning on this path.
          exitRender();
          return;
        }
      }

      writeRevision(w, r, true);
      writeBookmarkMarks(w, level, true);

      writeControlWord(w, "page");

      writeBookmarkMarks(w, level, false);
      writeRevisionEnd(w, r, true);

      // skip following inline elements; a following table gets a paragraph end
      Element2 next = this;
      // Walks past siblings that produce no visible inline content; the first table met gets a par
      // so it does not start on the broken line, anything else stops the walk.
      do {
        next = next.findNextSibling();
        if ((next instanceof TableElement)) {

          writeRevision(w, r, true);
          writeControlWord(w, "par");
          writeRevisionEnd(w, r, true);
          break;
        }
        if ( next instanceof ReferenceField  || 
        	next instanceof BookmarkTarget  || 
        	next instanceof Footnote        ||
        	next instanceof Endnote         ||
        	next instanceof PageHeader      ||
        	next instanceof PageFooter      ||
        	next instanceof SectionElement  ||
        	next instanceof TextBox         ||
        	next instanceof Inserted){
          continue;
        }
        break;
      }
      while (next != null);
    } catch (IOException ex)  {
      throw new UpcastException(ex);
    }
    exitRender();
  }

  @Override
  protected boolean isLeaf() {
    // Inside a paragraph the break counts as a leaf and is written directly; elsewhere the
    // parent's answer is used, so the parent must not be null.
    if (getParentGroup() instanceof Paragraph) {
      return true;
    }
    return (getParentGroup().isLeaf());
  }
}
