/*
 * Builds and renders one paragraph. It holds inline children added by the append methods and
 * narrows the available width when activated. It writes the paragraph reset words, the style
 * number, the properties that differ from the document default, table nesting words, the children
 * and the closing par. writeItem filters individual properties during rendering and keeps
 * lastControl and hidden between calls, so its results depend on the order in which properties
 * arrive; writeElement resets that state before each render.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class Paragraph extends Element2 {

  private boolean suppressEnd = false;
  /**
   * Id of the last property from 16 to 21 that writeItem saw, or -1 before any. Together with
   * hidden it decides whether related ids that come later are dropped. This works only if 16 is
   * handled before 8, 12 and 42, which is the order the ControlWordComparator list gives.
   */
  private int lastControl = -1;
  private boolean hidden = false;

  /**
   * The constructor runs init itself, so the frame and its two inherited defaults exist as soon as
   * construction returns.
   */
  public Paragraph(RtfDocument doc) throws UpcastException {
    super(doc,false);
    init();
  }

  @Override
  protected void init() throws UpcastException {
    setFrame(new StyleProps(getDocument(), this, true));
    // Property 7 is the value getStyleName reads; both defaults here are created as inherited
    // values.
    getFrame().put(RtfProperty.createInherited(
        this, 7,
        CSSValue.createString("Normal")));
    // Because this default for 36 is inherited, setActive subtracts nothing for it until a real
    // value replaces it.
    getFrame().put(RtfProperty.createInherited(
        this, 36,
        CSSValue.createLength(0.0, 5)));
  }

  protected String getStyleName() {
    return getFrame().getStringOr(7, "Normal");
  }

  public void markSuppressEnd() {
    suppressEnd = true;
  }

  @Override
  public Paragraph findLastParagraph() {
    return this;
  }

  /**
   * Returning true takes the property out here without writing anything for it; returning false
   * lets it through.
   */
  @Override
  public boolean writeItem(Writer w, int level, RtfProperty p)
      throws UpcastException {

    switch (p.getPropertyId()) {
      // Ids 8, 12 and 42 are dropped only while the last recorded id is 16 and hidden is set; for
      // example, 16="none" followed by 12 returns true for 12.
      case 8 :
      case 12 :
      case 42 :
          if (lastControl == 16 &&
              hidden) return true;
          break;
      // The same rule pairs 9, 13 and 41 with 17; 10, 14 and 43 with 18; and 11, 15 and 40 with
      // 19.
      case 9 :
      case 13 :
      case 41 :
          if (lastControl == 17 &&
              hidden) return true;
          break;
      case 10 :
      case 14 :
      case 43 :
          if (lastControl == 18 &&
              hidden) return true;
          break;
      case 11 :
      case 15 :
      case 40 :
          if (lastControl == 19 &&
              hidden) return true;
          break;
      // Each of 16 to 19 becomes lastControl. The values "hidden" and "none" set hidden and drop
      // the property itself; any other value clears hidden and lets the property through via the
      // final return false.
      case 16 :
      case 17 :
      case 18 :
      case 19 :
          lastControl = p.getPropertyId();
          if ((p.getStringValue().equals("hidden")) ||
              (p.getStringValue().equals("none"))) {
            hidden = true;
            return true;
          }

          hidden = false;
        break;
      // 20 and 21 also become lastControl, which matches none of the checks above. 22 to 25 leave
      // lastControl unchanged, so after 16="solid" a following 22 sets hidden and a later 12 is
      // then dropped as well.
      case 20 :
      case 21 :
        lastControl = p.getPropertyId();
        // fall through
      case 22 :
      case 23 :
      case 24 :
      case 25 :
        hidden = true;
        return true;

      // 272, 273 and 306 are always taken out and never written for a paragraph.
      case 272:
      case 273:
      case 306:
        return true;
    }
    return false;
  }

  @Override
  protected String describe() {
    return "Paragraph";
  }

  /**
   * Null here means the paragraph takes no revision through the inherited route; writeElement uses
   * getChangeRevision instead.
   */
  @Override
  protected RevisionStamp getInheritedRevision() {
    return null;
  }

  /**
   * On activation the superclass runs first. Then the state width shrinks by properties 36, 37, 40
   * and 41, each read with default 0 when missing and counted as 0 when inherited. With width
   * 9000, 36=200 and 37=100, the result is 8700. Deactivation only calls the superclass.
   */
  @Override
  public void setActive(boolean state) throws UpcastException {
    StyleProps props;
    if (state) {
      super.setActive(state);
      props = getFrame();
      // reduce the available width by the paragraph's insets
      getState().setWidthValue(getState().getWidthValue(-1) -
          (props.has(36) &&
          props.get(36).isInherit()? 0 :
          props.getIntSafe(36, 0)) -
          (props.has(37) &&
          props.get(37).isInherit()? 0 :
          props.getIntSafe(37, 0)) -
          (props.has(40) &&
          props.get(40).isInherit()? 0 :
          props.getIntSafe(40, 0)) -
          (props.has(41) &&
          props.get(41).isInherit()? 0 :
          props.getIntSafe(41, 0)));

    } else super.setActive(state);
  }

  @Override
  public void writeElement(Writer w, int baseIndentLevel)
      throws UpcastException {
    enterRender();

    StyleProps props = getFrame();
    RevisionStamp revisionStamp = getChangeRevision();
    
    int t;
    // The state copy pushed here is popped again at the end of a render that completes without an
    // exception.
    getState().pushCopy();
    try {
      // Reset for each render so that writeItem state left from an earlier render cannot drop
      // properties now.
      lastControl = -1;
      hidden = false;
      
      SelectorStyle s;
      
	  // If the lookup fails with an UpcastException that holds an entry for code -145, message
	  // -116 is issued with the style name and "Normal" is used instead; any other failure
	  // propagates.
	  try {
		  s = getDocument().getStyleTable().findStyle(getStyleName());
	  } catch (UpcastException ue) {
		  if (ue.getEntryByCode(-145) == null) {
			  throw ue;
		  }
		  message(-116, new Object[] { getStyleName() });
		  s = getDocument().getStyleTable().findStyle("Normal");
	  }
	  
	  // A style whose display type is not 1 only triggers message -117 with its selector key; the
	  // paragraph is still written with that style.
	  if (s.getDisplayType() != 1)
		  message(-117, 
		          new Object[]{s.getSelectorKey()});

      // The control words pard and plain reset paragraph and character formatting first, so only
      // the style number and the differences from defaultStyle take effect.
      writeControlWord(w, "pard");
      writeControlWord(w, "plain");
      writeControlLong(w, "s", s.getPriority());     
      props.difference(getDocument().defaultStyle).render(w, baseIndentLevel);

      // A positive table nesting depth t writes intbl and itap t; otherwise only itap is written,
      // with the value found.
      if ((t = getState().getTableNesting()) > 0) {
        writeControlWord(w, "intbl"); 
        writeControlLong(w, "itap", t);
      } else {
        writeControlLong(w, "itap", t);
      }
      
      writeRevision(w, revisionStamp, true);

      writeBookmarkMarks(w, baseIndentLevel, true);
      
      writeChildren(w, baseIndentLevel);

      writeBookmarkMarks(w, baseIndentLevel, false);

      // suppressEnd lasts for one render: it skips par and is cleared, so the next render ends the
      // paragraph normally.
      if (suppressEnd)
        suppressEnd = false;
      else {
        writeControlWord(w, "par");
      }

      writeRevisionEnd(w, revisionStamp, true);

      writeRaw(w, getLineSeparator());

    } catch (IOException ex) {
      throw new UpcastException(ex);
    }
    getState().popProperties();
    exitRender();
  }

  /**
   * PageBreak tests its parent's class before calling this, so a page break placed directly in a
   * paragraph still counts as a leaf even though this returns false.
   */
  @Override
  protected boolean isLeaf() {
    return false;
  }

  @Override
  protected boolean allowsParentSearch() {
    return false;
  }

  /**
   * Each append method creates its child for the same document, adds it with addChild and returns
   * the result cast to the child type; appendText also sets the text on the new element.
   */
  @Override
  public RTFOText appendText(String txt) throws UpcastException {
    RTFOText t = (RTFOText) addChild(new RTFOText(this.getDocument()));
    t.setText(txt);
    return t;
  }

  @Override
  public PlainText appendPlain() throws UpcastException {
    return (PlainText) addChild(new PlainText(this.getDocument()));
  }

  @Override
  public Inline appendInline() throws UpcastException {
    return (Inline) addChild(new Inline(this.getDocument()));
  }

  @Override
  public HighlightText appendHighlight(String color) throws UpcastException {
    return (HighlightText) addChild(new HighlightText(
                        this.getDocument(),color));
  }

  @Override
  public Footnote appendFootnote(String id) throws UpcastException {
    return (Footnote) addChild(new Footnote(this.getDocument(), id));
  }

  @Override
  public Endnote appendEndnote(String id) throws UpcastException {
    return (Endnote) addChild(new Endnote(this.getDocument(), id));
  }
  
  @Override
  public TextBox appendTextBox() throws UpcastException {
	return (TextBox) addChild(new TextBox(this.getDocument()));
}

  @Override
  public HiddenText appendHidden() throws UpcastException {
    return (HiddenText) addChild(new HiddenText(this.getDocument()));
  }

  @Override
  public AnnotationElement appendAnnotation(String initials, String author)
      throws UpcastException {
    return (AnnotationElement) addChild(
        new AnnotationElement(this.getDocument(), initials, author));
  }

  @Override
  public ReferenceField appendReference(String target, String switches)
      throws UpcastException {
    return (ReferenceField) addChild(
        new ReferenceField(this.getDocument(), target, switches));
  }

  @Override
  public Hyperlink appendLink(String address, String target, String tooltip)
      throws UpcastException {
    return (Hyperlink) addChild(new Hyperlink(
        this.getDocument(), address, target, tooltip));
  }

  @Override
  public ObjectElement appendObject(String type, String subtype)
      throws UpcastException {
    return (ObjectElement) addChild(new ObjectElement(this.getDocument(),
                                                      type, subtype));
  }

  @Override
  public BookmarkTarget appendBookmark(String name) throws UpcastException {
    return (BookmarkTarget) addChild(new BookmarkTarget(this.getDocument(), name));
  }

  @Override
  public EndTarget appendField(String name) throws UpcastException {
    return (EndTarget) addChild(new EndTarget(this.getDocument(), name));
  }

  @Override
  public IndexTarget appendIndexTarget(Vector entries, String type) throws UpcastException {
    return (IndexTarget) addChild(new IndexTarget(this.getDocument(), entries, type));
  }

  @Override
  public Newline appendNewline(String clear) throws UpcastException {
    return (Newline) addChild(new Newline(this.getDocument(), clear));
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
  public Gentext appendGenText(String type, String data) throws UpcastException {
    return (Gentext) addChild(new Gentext(this.getDocument(), type, data));
  }
  
  @Override
  public ControlElement appendImage(String source, String mode)
        throws UpcastException {
    return (ControlElement) addChild(new ControlElement(
        this.getDocument(), source, mode));
  }
  
  @Override
  public Inserted appendInserted() throws UpcastException {  
    return (Inserted) addChild(new Inserted(this.getDocument()));
  }
  @Override
  public DeletedGroup appendDeleted() throws UpcastException {
    return (DeletedGroup) addChild(new DeletedGroup(this.getDocument()));
  }  
  
  @Override
  public FormText appendFormText(String textType,
                                 String maxChars, 
                                 String name, 
                                 String defaultValue,
                                 String format, 
                                 String helpText, 
                                 String statusText,
                                 boolean isProtected, 
                                 boolean hasListbox)
      throws UpcastException {
    return (FormText) addChild(new FormText(this.getDocument(), textType,
                                            maxChars, name,
                                            defaultValue, format,
                                            helpText, statusText,
                                            isProtected, hasListbox));
  }
  
  @Override
  public FormCheckbox appendFormCheckbox(String name,
                                         String defaultValue, 
                                         String selectedValue, 
                                         String helpText,
                                         String statusText, 
                                         boolean isProtected, 
                                         boolean hasListbox)
      throws UpcastException {
    return (FormCheckbox) addChild(new FormCheckbox(this.getDocument(),
                                                    name, defaultValue, selectedValue,
                                                    helpText, statusText, isProtected,
                                                    hasListbox));
  }

  @Override
  public FormDropdown appendFormDropdown(String name,
                                              String defaultValue, 
                                              String selectedValue, 
                                              String helpText,
                                              String statusText, 
                                              boolean isProtected, 
                                              boolean hasListbox)
      throws UpcastException {
    return (FormDropdown) addChild(new FormDropdown(this.getDocument(),
                                                    name, defaultValue, selectedValue,
                                                    helpText, statusText, isProtected,
                                                    hasListbox));
  }
  
  @Override
  public ShapeFrame appendShape()
      throws UpcastException {
      return (ShapeFrame) addChild(new ShapeFrame(this.getDocument()));
  }

  @Override
  public String toString() {
    // Appends the text from getText2 after the superclass string.
    return super.toString() + " CDATA=" + getText2();
  }
}
