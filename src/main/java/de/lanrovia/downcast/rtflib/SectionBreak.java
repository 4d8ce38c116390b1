/*
 * Writes a break between parts in RTF. It emits sect, wrapped in its own group with paragraph
 * reset and line-spacing words unless it sits inside a paragraph or heading, then sectd, its
 * rendered frame properties, bookmark marks and any children. Activation merges the style named by
 * property 62 into the frame as Section does, but without pushing state. Column properties follow
 * the same writeItem rules as Section.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class SectionBreak extends Element2 {

  public SectionBreak(RtfDocument doc) throws UpcastException {
    super(doc);
  }

  @Override
  protected void init() throws UpcastException {
    setFrame(new StyleProps(getDocument(), this, true));
  }

  @Override
  protected String describe() {
    return "Partbreak";
  }
  
  @Override
  public void setActive(boolean state) throws UpcastException {
    // Unlike Section.setActive, nothing is pushed or popped, and deactivation leaves the merged
    // frame in place.
    if (state) {
      String listName
        = getFrame().getStringOr(62, "");
      StyleProps ls = getDocument().getStyleTable().findStyle(this, listName);

      setFrame(StyleProps.merge(ls, getFrame()).inheritAll(true));
    }
  }

  @Override
  public boolean writeItem(Writer w, int level, RtfProperty p)
      throws UpcastException {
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

    try {
      // Inside a Paragraph or Heading ancestor a bare sect is enough; elsewhere the braces keep
      // the pard, plain and spacing words from affecting what follows the group.
      if (findAncestorOfClass(new Class[] {
        Paragraph.class, Heading.class }) != null) {
        writeControlWord(w, "sect");
      } else {
        openGroup(w);
        writeControlWord(w, "pard");
        writeControlWord(w, "plain");
        writeControlLong(w, "sl", -20);
        writeControlLong(w, "slmult", 0);
        writeControlWord(w, "sect");
        closeGroup(w);
      }

      // sectd and the frame properties come after sect, so they set up the section that starts at
      // this break.
      writeControlWord(w, "sectd");

      getFrame().render(w, level);
      
      writeBookmarkMarks(w, level, true);

      writeChildren(w, level);

      writeBookmarkMarks(w, level, false);
    } catch (IOException ex)  {
      throw new UpcastException(ex);
    }

    exitRender();
  }

  @Override
  public SectionBreak appendPartBreak() throws UpcastException {
    // Appending a break to a break always fails with message -144, which names this class.
    throw new UpcastException(messageWithObject(
        -144,
        getClass().getName() + " <-append- " + "RTFOPartbreak"));
  }

  @Override
  protected boolean isLeaf() {
    return true;
  }

  @Override
  protected boolean allowsParentSearch() {
    return false;
  }
}
