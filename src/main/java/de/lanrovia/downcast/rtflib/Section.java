/*
 * Represents a document part rendered as an RTF section. On activation it pushes document state
 * and merges its named style into its frame; on deactivation it pops that state. writeElement
 * normalizes footnote and endnote numbering on a copy of the frame, writes sectd and the
 * properties, then the children, and writes sect only when a sibling follows. writeItem turns the
 * column properties into column control words and consumes the helper properties it reads.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListContext;
import de.lanrovia.downcast.rtflib.list.ListItem;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

public class Section extends Element2 implements ListContext {

  private ListItem levelInfo = null;
  private int index  = 0;

  public Section(RtfDocument doc) throws UpcastException {
    super(doc);
  }

  @Override
  protected void init() {
    setFrame(new StyleProps(getDocument(), this, true));
  }

  @Override
  public final void setLevelInfo(ListItem levelInfo) {
    this.levelInfo = levelInfo;
  }

  /**
   * Returns a new StyleProps on every call, not the frame set in init or setActive.
   */
  @Override
  public StyleProps getStyle() {
    return new StyleProps(getDocument(), this, true);
  }

  @Override
  public int getLevel() {
    return 0;
  }

  @Override
  public Paragraph findLastParagraph() {
    return null;
  }

  @Override
  protected String describe() {
    return "Part";
  }

  @Override
  protected boolean isLeaf() {
    return false;
  }
  @Override
  protected boolean allowsParentSearch() {
    return false;
  }

  @Override
  public void setActive(boolean state) throws UpcastException {
    // Property 62 names the style to merge, and the empty string is used when it is absent. The
    // result of merge and inheritAll(true) replaces the frame. Each activation must be matched by
    // a deactivation so that the pushed state is popped.
    if (state) {
      getDocument().getState().pushCopy();

      String listName
        = getFrame().getStringOr(62, "");
      StyleProps ls = getDocument().getStyleTable().findStyle(this, listName);

      setFrame(StyleProps.merge(ls, getFrame()).inheritAll(true));
    } else {
      getDocument().getState().popProperties();
    }
  }

  @Override
  public boolean writeItem(Writer w, int level, RtfProperty p)
      throws UpcastException {
    // Only 91 writes anything: cols with the count, linebetcol unless property 94 contains "none"
    // (its default), colsx when 93 is at least 0, and, for each column, colno and colw when 92 is
    // at least 0, with colsr between columns. With 91=2, 92=4000, 93=300 and 94="solid", the words
    // are cols 2, linebetcol, colsx 300, colno 1, colw 4000, colsr 300, colno 2, colw 4000.
    switch (p.getPropertyId()) {
      case 91:
        int cnt = p.getIntValue();
        int measure = -1;
        int ow = -1;
        int os = 1;
        String rule = getFrame().getStringOr(94, "none");
        if (rule.indexOf("none") != -1) os = 0;

        measure = getFrame().getIntSafe(92, measure);
        ow = getFrame().getIntSafe(93, ow);

        try {
          writeControlLong(w, "cols", cnt);
          if (os != 0) writeControlWord(w, "linebetcol");
          if (ow > -1) writeControlLong(w, "colsx", ow);

          if (measure > -1) {
            for (int i=0; i < cnt; i++) {
              writeControlLong(w, "colno", i+1);
              writeControlLong(w, "colw", measure);
              if ((i < cnt - 1) && (ow > -1))
                writeControlLong(w, "colsr", ow);
            }
          }
          return true;
        }
        catch (Exception ex) {
          throw new UpcastException(ex);
        }

      // 92, 93 and 94 are read by the 91 case, so they are consumed here with no output of their
      // own.
      case 93:
        return true;

      case 92:
        return true;

      case 94:
        return true;
    }

    return false;
  }

  @Override
  public void writeElement(Writer w, int level)
      throws UpcastException {
    enterRender();
    // p is a context copy that is adjusted here and written by render below.
    StyleProps p = getFrame().copyWithContext(this);

    // numbering is written either as continuous, restarted or as an offset
    int nr = 0;
    // Worked example with 4 footnotes counted so far: "restartsection" gives 1 and stays
    // restartsection; no 284 gives 5, which becomes continuous; 284=9 gives the offset 5. When the
    // count is 0, a restart yields 1, which equals count+1, so continuous is written instead.
    if (p.getStringOr(233,
                      "continuous").equals("restartsection")) {
      nr = 1;
    } else nr = p.getIntOr(284,
                           getDocument().getFootnoteCount()+1);

    if (nr == getDocument().getFootnoteCount()+1) {
      p.remove(284);
      p.setProperty(
          233,
          CSSValue.createString("continuous"));
    } else if (nr == 1) {
      p.remove(284);
      p.setProperty(
          233,
          CSSValue.createString("restartsection"));
    } else {
      p.remove(233);
      p.setProperty(
          284,
          CSSValue.createInt(nr - getDocument().getFootnoteCount()));
    }

    // Endnotes follow the same rules, using 257, 285 and the document's endnote count.
    if (p.getStringOr(257,
                      "continuous").equals("restartsection")) {
      nr = 1;
    } else nr = p.getIntOr(285,
                           getDocument().getEndnoteCount()+1);

    if (nr == getDocument().getEndnoteCount()+1) {
      p.remove(285);
      p.setProperty(
          257,
          CSSValue.createString("continuous"));
    } else if (nr == 1) {
      p.remove(285);
      p.setProperty(
          257,
          CSSValue.createString("restartsection"));
    } else {
      p.remove(257);
      p.setProperty(
          285,
          CSSValue.createInt(nr - getDocument().getEndnoteCount()));
    }

    try {
      // sectd comes before the rendered properties so they apply on top of section defaults reset
      // for this section.
      writeControlWord(w, "sectd");
      p.render(w, level);

      // a last section without children gets an empty paragraph
      if ((getNextSibling() == null) && (getIndex() == 0)) appendParagraph().addProperty(7, CSSValue.createString("Normal"));

      writeBookmarkMarks(w, level, true);
      writeLineBreak(w);
      
      // For an empty last section, this includes the paragraph appended above.
      writeChildren(w, level);

      writeBookmarkMarks(w, level, false);
      
      writeRaw(w, getLineSeparator());
      // sect is written only for sections that another child follows.
      if (getNextSibling() != null) writeControlWord(w, "sect");
    } catch (IOException ex)  {
      throw new UpcastException(ex);
    }
    exitRender();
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

  /**
   * Nested parts are added as SectionElement children, not as another Section.
   */
  @Override
  public SectionElement appendSection() throws UpcastException {
    return (SectionElement) addChild(new SectionElement(this.getDocument()));
  }

  @Override
  public PageHeader appendPageHeader(String pageType) throws UpcastException {
    return (PageHeader) addChild(new PageHeader(this.getDocument(),pageType));
  }
  @Override
  public PageFooter appendPageFooter(String pageType) throws UpcastException {
    return (PageFooter) addChild(new PageFooter(this.getDocument(),pageType));
  }
  @Override
  public PageBreak appendPageBreak() throws UpcastException {
    return (PageBreak) addChild(new PageBreak(this.getDocument()));
  }

  @Override
  public ColumnBreak appendColumnBreak() throws UpcastException {
    return (ColumnBreak) addChild(new ColumnBreak(this.getDocument()));
	}
	
	@Override
	public TextBox appendTextBox() throws UpcastException {
    return (TextBox) addChild(new TextBox(this.getDocument()));
  }
  
  @Override
  public Gentext appendGenText(String type, String data) throws UpcastException {
	return (Gentext) addChild(new Gentext(this.getDocument(), type, data));
  }
}
