/*
 * Drives one RTF field group. The instruction part is handed to an RTFFieldContext, and the result
 * part to a FieldResult that reads display and symbol data back from the context through this
 * class's getters. Each nesting level gets a pushed style and a builder tell(4)/tell(5) pair. When
 * the outer group closes, a marker character is emitted and, if no picture was seen, an
 * INCLUDEPICTURE picture is added. Nested fields are created with a nest level one above their
 * parent's.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class RTFFieldDest extends RTFDestination {

    protected boolean captureEnabled = true;

    protected RTFFieldDest(RTFImporter p) {
        super(p);
    }

    protected RTFFieldDest(RTFImporter p, RTFFieldDest parent_field, int nest_level) {
        super(p);
        parentGroup = parent_field;
        // A nested field sits one level deeper than its parent, so its context gets a nest level
        // above 0 and produces no output of its own.
        nestLevel = nest_level + 1;
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {

        switch (t.getType()) {

        case 112:

            fieldDestination = new RTFFieldContext(this.getImporter(), this, this.getNestLevel());
            this.setParent(fieldDestination);
            // The context is created here because the result handling that follows reads from it.
            return fieldDestination.dispatchToken(t);

        case 113:

            resultDestination = new FieldResult(this.getImporter(), this);
            this.setParent(resultDestination);
            this.getParent().processTokens(t);
            this.setParent((RTFDestination) null);

            // Closes the floater that the context opened at this position for result codes 2, 7
            // and 9.
            if (fieldDestination.getResultPosition() != -1)
                getTreeBuilder().tell(23, new Integer(fieldDestination.getResultPosition()));

            return true;

        case 4:

            try {
                this.pushStyle(new RTFStyle(this.getImporter(), this.getCurrentStyle()));
            }
            catch (Exception e) {}
            nestingLevel += 1;
            this.getTreeBuilder().tell(4);
            break;

        case 5:

            nestingLevel -= 1;
            if (nestingLevel < 1) {
                // The marker is emitted only when the outermost group closes, and before its style
                // is popped.
                this.getTreeBuilder().tell(11, new Character('\ue001'));
            }

            this.popStyle();

            this.getTreeBuilder().tell(5);

            if (nestingLevel < 1) {

                // The field's picture is added only when the helper holds none and no enclosing
                // field is itself INCLUDEPICTURE. getResultElement also tells the builder about
                // the element.
                if (this.fieldDestination.getFieldType().equals("INCLUDEPICTURE") && !this.getImporter().rtfPictDestHelper.hasPicture()
                        && !getEnclosingFieldTypes().contains("INCLUDEPICTURE")) {

                    Element image = fieldDestination.getResultElement();
                    this.getImporter().rtfPictDestHelper.addPicture(image);
                }

                this.logDebug("<<");
                return false; /* break out of the loop */
            }
            break;

        case 111:

            this.logDebug(">>");
            nestingLevel = 1;

            try {
                this.pushStyle(new RTFStyle(this.getImporter(), this.getCurrentStyle()));
            }
            catch (Exception e) {}
            this.getTreeBuilder().tell(4);

            break;

        case 343:
            captureEnabled = false;
            break;

        default:

            if (t.isDestination()) {
                setParent(new GroupHandler(this.getImporter()));
                return this.dispatchToken(t);
            }

        }

        return true;
    }

    // *** member access methods

    protected int getNestLevel() {
        return nestLevel;
    }

    public String getFieldType() {
        try {
            return fieldDestination.getFieldType();
        } catch (Exception e) {
            return "_UNKNOWN_TYPE_";
        }
    }

    public String getFieldArgument() {
        try {
            return fieldDestination.getFieldDescription();
        } catch (Exception e) {
            return "";
        }
    }

    public FieldResult getResultDestination() {
        return resultDestination;
    }

    public char getSymbolChar() {
        return fieldDestination.getSymbolChar();
    }

    public String getFontName() {
        return fieldDestination.getFontName();
    }

    public int getFontSize() {
        return fieldDestination.getFontSize();
    }

    public boolean isShowResult() {
        return fieldDestination.isShowResult();
    }

    /**
     * Walks getEnclosing() outward and lists the type of every RTFFieldDest it finds, without
     * including the field itself.
     */
    public ArrayList<String> getEnclosingFieldTypes() {

        ArrayList<String> l = new ArrayList<String>();
        RTFDestination x = null;

        x = this;
        while ((x = x.getEnclosing()) != null) {
            if (x instanceof RTFFieldDest) {
                l.add(((RTFFieldDest) x).getFieldType());
            }
        }

        return l;
    }

    public boolean dirty = false;
    protected int nestLevel = 0;
    protected RTFFieldContext fieldDestination = null;
    protected FieldResult resultDestination = null;
    protected RTFFieldDest parentGroup = null;
}
