/*
 * Base class for the field handlers that RTFFieldContext creates once a field's instruction is
 * complete. The constructor stores the owner, type and instruction text. evaluate fills in result,
 * resultElement or resultPosition and returns a code, and RTFFieldContext switches on that code to
 * decide how the result is output.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;

public class RTFFieldBase extends RTFDestination {

    public RTFFieldBase(RTFFieldContext owner, RTFImporter p, String fieldType, String fieldCode) {
        super(p);
        this.fieldCode = fieldCode;
        this.fieldType = fieldType;
        this.owner = owner;
    }

    /**
     * default version - perform generic field processing:
     * plain text display. override in subclasses.
     */
    public int evaluate(UpcastDocument document) throws UpcastException {
        // The default echoes the instruction text and returns 1, which RTFFieldContext stores as
        // generated text.
        result = fieldCode;
        return 1;
    }

    public Element getResultElement() {
        return resultElement;
    }

    public String getResult() {
        return result;
    }

    public int getResultPosition() {
        return resultPosition;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    protected String getFieldType() {
        return fieldType;
    }

    protected RTFFieldContext getOwner() {
        return owner;
    }

    /* --------------------------------------------------------- */

    private String fieldCode = "";
    private String fieldType = "";
    private RTFFieldContext owner = null;
    protected Element resultElement = null;
    protected String result = null;
    /**
     * Stays -1 until a subclass sets a position.
     */
    protected int resultPosition = -1;
}
