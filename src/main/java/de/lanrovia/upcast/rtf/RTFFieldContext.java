/*
 * Parses the instruction group of one RTF field and evaluates it. Character tokens are split into
 * a field type and a description, and nested fields are written back into the description as
 * brace-wrapped text. Form field data, links and bookmarks are handed to child destinations. When
 * the group closes, a handler chosen by field type evaluates the instruction; for a top-level
 * field outside a field result, its code decides whether text properties, a floater, an element or
 * symbol data is produced. The owning RTFFieldDest then reads symbol, font, display and position
 * data through the getters.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;

import org.w3c.dom.Element;

public class RTFFieldContext extends RTFDestination {
    /**
     * nest_level is the owning RTFFieldDest's level, which is 0 for a top-level field. fontSize
     * starts at the root destination's default and is only replaced by a SYMBOL result.
     */
    protected RTFFieldContext(RTFImporter p, RTFFieldDest g, int nest_level) {
        super(p);
        nestLevel = nest_level;
        fontSize = this.getRootDestination().getDefaultFontSize();
        formFieldData = new FormFieldData(this.getImporter());
        parentGroup = g;
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {
        switch (t.getType()) {
        case 4:

            // Any exception from pushing the style is dropped, so the nesting count and tell(4)
            // still advance.
            try {
                this.pushStyle(new RTFStyle(this.getImporter(), this.getCurrentStyle()));
            }
            catch (Exception e) {}

            nestingLevel += 1;
            this.getTreeBuilder().tell(4);

            break;

        case 5:

            nestingLevel -= 1;
            this.popStyle();
            this.getTreeBuilder().tell(5);

            // Nesting below 1 ends the instruction group. The description is trimmed, the picture
            // helper's endPicture is called and the field is evaluated.
            if (nestingLevel < 1) {
                fieldDescription = fieldDescription.trim();

                getImporter().rtfPictDestHelper.endPicture();

                if (this.getLogger().isDebugEnabled())
                    this.getLogger().detail("fieldType=" + fieldType + "  " + "fieldDescription=" + fieldDescription);

                int res = 0;
                // Each known type gets its own handler, and REF, PAGEREF and NOTEREF share
                // CrossReferenceField. Unknown types fall to RTFFieldBase, and an empty type gets
                // no handler but code 10.
                if (fieldType.equals("SYMBOL")) {

                    fieldHandler = new CharacterField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("TOC")) {

                    fieldHandler =
                            new ConstantTextField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("REF")) {

                    fieldHandler =
                            new CrossReferenceField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("PAGEREF")) {

                    fieldHandler =
                            new CrossReferenceField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("NOTEREF")) {

                    fieldHandler =
                            new CrossReferenceField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("HYPERLINK")) {

                    fieldHandler =
                            new HyperlinkField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("INCLUDEPICTURE")) {

                    getImporter().rtfPictDestHelper.startIncludePicture();
                    boolean includeReferencedImages = this.getImporter().getParameterBoolean("InlineReferencedImages", false);

                    fieldHandler =
                            new ImageField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                    // With InlineReferencedImages set, the code is forced to 0, so this field
                    // produces no output here.
                    if (includeReferencedImages)
                        res = 0;

                }
                else if (fieldType.equals("FORMTEXT")) {

                    fieldHandler =
                            new FormTextField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("FORMCHECKBOX")) {

                    fieldHandler =
                            new FormCheckboxField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("FORMDROPDOWN")) {

                    fieldHandler = new FormDropdownField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.equals("INDEX")) {

                    fieldHandler = new PlainTextField(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());

                }
                else if (fieldType.trim().equals("")) {

                    // fieldHandler stays null here; code 10 only sets hasResult and never reads
                    // the handler.
                    res = 10;

                }
                else {
                    fieldHandler =
                            new RTFFieldBase(this, this.getImporter(), fieldType, fieldDescription);
                    res = fieldHandler.evaluate(this.getDoc());
                }

                // only top-level fields produce output
                if (this.getNestLevel() == 0) {
                    if (this.getImporter().isInFieldResult())
                        res = 0;
                    switch (res) {

                    case 1:

                        // Stores the field type, a separator character and the result as the
                        // style's _gentext property. For example, the default handler on type
                        // "AUTHOR" with description "x" stores "AUTHOR", the separator, then "x".
                        this.getCurrentStyle().putObject(getCurrentStyle().getCharacterMap(),
                                "_gentext",
                                fieldType + new Character('\ueeee').toString()
                                        + fieldHandler.getResult());
                        break;

                    case 2:

                        // Codes 2 and 9 do the same thing: they pass the result text and then open
                        // a floater at the handler's position. RTFFieldDest closes it with
                        // tell(23) after the result group.
                        this.getTreeBuilder().tell(43, fieldHandler.getResult());
                        this.getTreeBuilder().tell(22,
                                "floater",
                                new Integer(this.resultPosition = fieldHandler.getResultPosition()));
                        break;

                    case 3:

                        // INCLUDEPICTURE with code 3 emits nothing here and clears hasResult;
                        // RTFFieldDest adds the picture later through getResultElement.
                        if (fieldType.equals("INCLUDEPICTURE")) {
                            this.hasResult = false;
                            break;
                        }
                        this.getTreeBuilder().tell(18, fieldHandler.getResultElement());
                        this.hasResult = true;
                        break;

                    case 4:

                        this.getCurrentStyle().putObject(getCurrentStyle().getCharacterMap(),
                                "_link",
                                fieldHandler.getResult());
                        break;

                    case 5:

                        this.getCurrentStyle().putObject(getCurrentStyle().getCharacterMap(), "_ref", fieldHandler.getResult());
                        break;

                    case 6:

                        // Code 6 records the SYMBOL data that FieldResult later writes: the first
                        // result character and the CharacterField's font name and size.
                        this.symbolChar = fieldHandler.getResult().charAt(0);
                        this.fontName = ((CharacterField) fieldHandler).getFontName();
                        this.fontSize = ((CharacterField) fieldHandler).getFontSize();
                        break;

                    case 7:

                        // Code 7 opens a floater at the fixed position 16 with the handler's
                        // element, and records that position so RTFFieldDest closes it.
                        this.resultPosition = 16;
                        this.getTreeBuilder().tell(22,
                                fieldHandler.getResultElement(),
                                new Integer(16));
                        break;

                    case 9:

                        this.getTreeBuilder().tell(43, fieldHandler.getResult());
                        this.getTreeBuilder().tell(22,
                                "floater",
                                new Integer(this.resultPosition = fieldHandler.getResultPosition()));
                        break;

                    case 10:
                        this.hasResult = true;
                        break;

                    default:
                        break;
                    }

                }
                else {

                    this.hasResult = true;
                }

                this.logDebug("<<");
                return false;
            }

            break;

        case 6:

            char ch = (char) t.getValue();

            // Characters that carry the _del style property are left out of the instruction.
            if (getCurrentStyle().hasProperty(getCurrentStyle().getCharacterMap(), "_del")) {
                break;
            }

            // Example: the characters " REF bm1" give fieldType "REF" and fieldDescription "bm1".
            // Leading spaces are dropped, and the first space after the type switches to the
            // description and is itself dropped. Later spaces are kept until the final trim.
            if (!inFieldType && !inDescription && (ch != ' '))
                inFieldType = true;
            if ((ch == ' ') && inFieldType) {
                inFieldType = false;
                inDescription = true;
                break;
            }
            if (inDescription) {

                // Braces in the description are kept escaped with a backslash.
                if (ch == '{') {
                    fieldDescription += "\\{";
                }
                else if (ch == '}') {
                    fieldDescription += "\\}";
                }
                else {
                    fieldDescription += ch;
                }
            }
            else if (inFieldType) {
                fieldType += ch;
            }

            break;

        case 111:

            // A nested field is parsed by its own RTFFieldDest one level deeper and appended as "{
            // TYPE argument }". For HYPERLINK, the collected result text is passed through
            // Utility.escapeCharacters with backslash, quote and braces and added as a \d
            // argument.
            RTFFieldDest rfd = new RTFFieldDest(this.getImporter(), this.parentGroup, this.getNestLevel());
            rfd.processTokens(t);

            String argStr = "";

            if (rfd.getFieldType().equals("HYPERLINK")) {

                String unescapedUrl = rfd.getResultDestination().getHyperlinkTarget();
                String escapedUrl = Utility.escapeCharacters(unescapedUrl, "\\\"{}", 0);

                argStr = rfd.getFieldArgument() + " \\d " + "\"" + escapedUrl + "\"";
            }
            else
                argStr = rfd.getFieldArgument();

            fieldDescription += "{ " + rfd.getFieldType().trim() + " " + argStr.trim() + " }";

            return true;

        case 112:
            // At the start of the instruction group, counting restarts at 1 and a plain style is
            // pushed for the group's content. showResult is true only for a top-level field.
            nestingLevel = 1;
            this.logDebug(">>");

            this.pushStyle(new RTFStyle(this.getImporter(), this.getCurrentStyle()));
            this.getTreeBuilder().tell(4);
            this.getCurrentStyle().makePlain();

            this.showResult = (nestLevel == 0);
            getImporter().rtfPictDestHelper.beginPicture();

            break;

        case 340:

            this.setParent(new WordLinkDestination(this.getImporter()));
            return this.dispatchToken(t);

        case 341:

            this.setParent(new BookmarkDest(this.getImporter()));
            return this.dispatchToken(t);

        case 343:
            // This token clears showResult, so isShowResult becomes false.
            showResult = false;
            break;

        case 650:

            // A fresh FormFieldData replaces the one made in the constructor and consumes the form
            // field group.
            this.formFieldData = new FormFieldData(this.getImporter());
            this.setParent(formFieldData);
            formFieldData.processTokens(t);
            this.setParent((RTFDestination) null);
            break;

        default:

            if (t.isDestination()) {

                this.setParent(new GroupHandler(this.getImporter()));
                return this.dispatchToken(t);
            }
            else {
                // Remaining tokens go to the current style, and when the style accepts one the
                // builder is told with tell(36).
                if (getCurrentStyle().processToken(t)) {
                    this.getTreeBuilder().tell(36);
                }
            }
        }

        return true;
    }

    // *** member access methods

    protected int getNestLevel() {
        return nestLevel;
    }

    public char getSymbolChar() {
        return symbolChar;
    }

    public String getFontName() {

        String s = fontName;

        // Falls back to the current style's font family and then to "Times", so the result is
        // never null.
        if (s == null)
            s = getCurrentStyle().getFontFamily();
        if (s == null)
            s = "Times";

        return s;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldDescription() {
        return fieldDescription;
    }

    public boolean isShowResult() {
        // True only for a top-level field where showResult stayed set and neither a result code
        // nor nesting set hasResult.
        return showResult && !hasResult && (nestLevel == 0);
    }

    public int getResultPosition() {
        return resultPosition;
    }

    public FormFieldData getFormFieldData() {
        return formFieldData;
    }

    public Element getResultElement() {
        try {
            // Emits the handler's element with tell(18) before returning it. If that fails, the
            // failure is logged as missing INCLUDEPICTURE data with the importer's position, and
            // the element is still returned.
            this.getTreeBuilder().tell(18, fieldHandler.getResultElement());
        }
        catch (UpcastException ex) {
            this.getLogger().message(Msg.kMissingDataForINCLUDEPICTURE, new Object[] {this.getImporter().makePositionString()});
        }
        return fieldHandler.getResultElement();
    }

    /* --------------------------------------------------------- */

    protected boolean inFieldType = false;
    protected boolean inDescription = false;
    protected boolean afterSpace = false;
    protected StringBuffer descriptionBuffer = new StringBuffer();
    protected String fieldType = new String("");
    protected String fieldDescription = new String("");
    public boolean hasResult = false;
    public boolean hasPicture = false;
    public char symbolChar = '\uffff';
    public String fontName = null;
    public int fontSize = 24;
    public boolean showResult = false;
    protected int nestLevel = 0;
    protected int resultPosition = -1;
    protected Element resultElement = null;

    protected FormFieldData formFieldData = null;
    protected RTFFieldDest parentGroup = null;

    protected RTFFieldBase fieldHandler = null;
}
