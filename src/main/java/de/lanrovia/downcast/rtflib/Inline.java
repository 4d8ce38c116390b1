/*
 * Represents a run of inline text. It filters which style properties get written, resolves its
 * character style, and writes one RTF group containing \plain, the \cs index, the merged
 * properties, revision markers and its children. writeItem keeps lastCode and hidden between
 * calls, so its answer for a property depends on the properties passed before it. The append
 * methods build the inline tree; each creates a child for the same document and attaches it
 * through addChild.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class Inline extends Element2 {
    /**
     * Names the style looked up in writeElement. It is also the fallback when the named style is
     * missing, and property 6 replaces it.
     */
    protected String charStyle = "dc_Default\u00a0Paragraph\u00a0Font";
    /**
     * Holds the last property id seen among 16 to 21, which the paired checks in writeItem read;
     * it is -1 until one is seen.
     */
    private int lastCode = -1;
    /**
     * Set when a hiding value or one of ids 20 to 25 is seen; together with lastCode it decides
     * when the paired ids make writeItem return true.
     */
    private boolean hidden = false;

    public Inline(RtfDocument document) throws UpcastException {
        super(document);
    }

    protected void init() throws UpcastException {
        setFrame(new StyleProps(getDocument(), this, true));
    }

    protected String describe() {
        return "Inline";
    }

    /**
     * No revision is inherited at this level; Hyperlink overrides this to resolve one.
     */
    protected RevisionStamp getInheritedRevision() {
        return null;
    }

    /**
     * Returns true for ids 20 to 25, and for ids 16 to 19 whose value is "hidden" or "none". The
     * groups 8/12/42, 9/13/41, 10/14/43 and 11/15/40 return true only when the last id seen was
     * their partner (16, 17, 18 or 19 respectively) and hidden is still set. For example, 19 with
     * "none" followed by 40 returns true twice, while 19 with "solid" followed by 40 returns false
     * twice.
     */
    public boolean writeItem(Writer writer, int indent, RtfProperty item) throws UpcastException {
        switch (item.getPropertyId()) {
            case 21:
            case 20:
                // There is no break here: after recording the id, 20 and 21 fall into the cases
                // below and set hidden as well.
                lastCode = item.getPropertyId();
            case 24:
            case 25:
            case 22:
            case 23:
                hidden = true;
                return true;

            case 11:
            case 15:
            case 40:
                if (lastCode == 19) {
                    if (hidden) {
                        return true;
                    }
                }
                break;

            case 10:
            case 14:
            case 43:
                if (lastCode == 18) {
                    if (hidden) {
                        return true;
                    }
                }
                break;

            case 8:
            case 12:
            case 42:
                if (lastCode == 16) {
                    if (hidden) {
                        return true;
                    }
                }
                break;

            case 9:
            case 13:
            case 41:
                if (lastCode == 17) {
                    if (hidden) {
                        return true;
                    }
                }
                break;

            case 16:
            case 17:
            case 18:
            case 19:
                lastCode = item.getPropertyId();
                if (item.getStringValue().equals("hidden") ||
                    item.getStringValue().equals("none")) {
                    hidden = true;
                    return true;
                }
                // A visible value clears hidden, then falls through to default and returns false.
                hidden = false;
            default:
        }

        return false;
    }

    /**
     * Property 6 sets the character style name instead of reaching the frame. Codes 40 to 43 are
     * reported with message -111 and dropped, and every other code goes to Element2.
     */
    public void addProperty(int code, CSSValue val) throws UpcastException {
        switch (code) {
            case 6:
                charStyle = val.getAsString();
                break;
            case 43:
            case 42:
            case 41:
            case 40:
                message(-111, (Object[]) null);
                break;
            default:
                super.addProperty(code, val);
        }
    }

    public void writeElement(Writer writer, int indent) throws UpcastException {
        enterRender();

        RevisionStamp rev = getChangeRevision();
        SelectorStyle sele = null;
        boolean enab = false;

        writeBookmarkMarks(writer, indent, true);

        try {
            try {
                // If the style exists, enab takes its emit flag. On the fallback path enab stays
                // false, so no \cs is written.
                sele = getDocument().getStyleTable().findStyle(charStyle);
                enab = sele.isEmitEnabled();
            } catch (UpcastException ex) {
                // Only a lookup failure carrying entry -145 falls back to the default style, after
                // reporting -112 with the missing name; any other failure propagates.
                if (ex.getEntryByCode(-145) != null) {
                    message(-112, new Object[] {
                             charStyle});
                    sele = getDocument().getStyleTable().findStyle("dc_Default\u00a0Paragraph\u00a0Font");
                } else {
                    throw ex;
                }
            }

            // A style whose display type is not 2 is reported with -113 but is still used.
            if (sele.getDisplayType() != 2) {
                message(-113, new Object[] {
                         sele.getSelectorKey()});
            }

            // The style's frame and this element's frame are merged into one property set for
            // rendering.
            StyleProps sf = StyleProps.merge(sele.getFrame(), getFrame());

            openGroup(writer);
            // \plain is written only when property 4 is present and false; a missing value counts
            // as true.
            if (!sf.getBooleanOr(4, true)) {
                writeControlWord(writer, "plain");
            }
            if (enab) {
                // The style's priority is used as the \cs number.
                writeControlLong(writer, "cs", sele.getPriority());
            }
            sf.render(writer, indent);
            // The revision markers sit inside the group, so they cover exactly the children.
            writeRevision(writer, rev, false);
            writeChildren(writer, indent);
            writeRevisionEnd(writer, rev, false);
            closeGroup(writer);

            // The closing bookmark marks follow the group; an IOException skips both them and
            // exitRender.
            writeBookmarkMarks(writer, indent, false);
        } catch (IOException exc) {
            throw new UpcastException(exc);
        }
        exitRender();
    }

    /**
     * The text is set after addChild has attached the new child.
     */
    public RTFOText appendText(String content)
            throws UpcastException {
        RTFOText txt = (RTFOText) addChild(new RTFOText(getDocument()));
        txt.setText(content);
        return txt;
    }

    /**
     * Each append method builds its element with this document, attaches it through addChild, and
     * casts the returned child back to the concrete type.
     */
    public Inline appendInline()
            throws UpcastException {
        return (Inline) addChild(new Inline(getDocument()));
    }

    public HighlightText appendHighlight(String color)
            throws UpcastException {
        return (HighlightText) addChild(new HighlightText(getDocument(), color));
    }

    public Footnote appendFootnote(String id)
            throws UpcastException {
        return (Footnote) addChild(new Footnote(getDocument(), id));
    }

    public Endnote appendEndnote(String id)
            throws UpcastException {
        return (Endnote) addChild(new Endnote(getDocument(), id));
    }

    public TextBox appendTextBox()
            throws UpcastException {
        return (TextBox) addChild(new TextBox(getDocument()));
    }

    public PlainText appendPlain()
            throws UpcastException {
        return (PlainText) addChild(new PlainText(getDocument()));
    }

    public HiddenText appendHidden()
            throws UpcastException {
        return (HiddenText) addChild(new HiddenText(getDocument()));
    }

    public AnnotationElement appendAnnotation(String initials, String author)
            throws UpcastException {
        return (AnnotationElement)
                addChild(new AnnotationElement(getDocument(), initials, author));
    }

    public ObjectElement appendObject(String type, String subtype)
            throws UpcastException {
        return (ObjectElement)
                addChild(new ObjectElement(getDocument(), type, subtype));
    }

    public BookmarkTarget appendBookmark(String name)
            throws UpcastException {
        return (BookmarkTarget) addChild(new BookmarkTarget(getDocument(), name));
    }

    public EndTarget appendField(String name)
            throws UpcastException {
        return (EndTarget) addChild(new EndTarget(getDocument(), name));
    }

    public ReferenceField appendReference(String target, String switches)
            throws UpcastException {
        return (ReferenceField)
                addChild(new ReferenceField(getDocument(), target, switches));
    }

    public Hyperlink appendLink(String address, String target, String tooltip)
            throws UpcastException {
        return (Hyperlink) addChild(new Hyperlink(getDocument(), address, target, tooltip));
    }

    public IndexTarget appendIndexTarget(Vector entries, String type)
            throws UpcastException {
        return (IndexTarget) addChild(new IndexTarget(getDocument(), entries, type));
    }

    public Newline appendNewline(String type)
            throws UpcastException {
        return (Newline) addChild(new Newline(getDocument(), type));
    }

    public PageBreak appendPageBreak()
            throws UpcastException {
        return (PageBreak) addChild(new PageBreak(getDocument()));
    }

    public ColumnBreak appendColumnBreak()
            throws UpcastException {
        return (ColumnBreak) addChild(new ColumnBreak(getDocument()));
    }

    public Gentext appendGenText(String type, String data)
            throws UpcastException {
        return (Gentext) addChild(new Gentext(getDocument(), type, data));
    }

    public ControlElement appendImage(String source, String mode)
            throws UpcastException {
        return (ControlElement) addChild(new ControlElement(getDocument(), source, mode));
    }

    public Inserted appendInserted()
            throws UpcastException {
        return (Inserted) addChild(new Inserted(getDocument()));
    }

    public DeletedGroup appendDeleted()
            throws UpcastException {
        return (DeletedGroup) addChild(new DeletedGroup(getDocument()));
    }

    public PageHeader appendPageHeader(String pageType)
            throws UpcastException {
        return (PageHeader) addChild(new PageHeader(getDocument(), pageType));
    }

    public PageFooter appendPageFooter(String pageType)
            throws UpcastException {
        return (PageFooter) addChild(new PageFooter(getDocument(), pageType));
    }

    public FormText appendFormText(String textType, String maxChars, String name, String defaultValue,
                                   String format, String helpText,
                                   String statusText, boolean isProtected, boolean hasListbox)
            throws UpcastException {
        return (FormText)
                addChild(new FormText(getDocument(), textType, maxChars, name, defaultValue,
                                      format, helpText, statusText, isProtected, hasListbox));
    }

    public FormCheckbox appendFormCheckbox(String name, String defaultValue, String selectedValue,
                                           String helpText, String statusText,
                                           boolean isProtected, boolean hasListbox)
            throws UpcastException {
        return (FormCheckbox)
                addChild(new FormCheckbox(getDocument(), name, defaultValue, selectedValue, helpText, statusText,
                                          isProtected, hasListbox));
    }

    public FormDropdown appendFormDropdown(String name, String defaultValue, String selectedValue,
                                                String helpText, String statusText,
                                                boolean isProtected, boolean hasListbox)
            throws UpcastException {
        return (FormDropdown)
                addChild(new FormDropdown(getDocument(), name, defaultValue, selectedValue,
                                          helpText, statusText, isProtected, hasListbox));
    }

    /**
     * Reports itself as a leaf, like IndexTarget; unlike IndexTarget, allowsParentSearch below
     * returns false.
     */
    protected boolean isLeaf() {
        return true;
    }

    protected boolean allowsParentSearch() {
        return false;
    }
}
