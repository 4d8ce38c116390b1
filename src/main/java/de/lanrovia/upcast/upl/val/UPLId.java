/*
 * Identifier value of the UPL value model, holding a QualifiedName built from a plain string, a
 * namespace-aware string or an existing name. It converts to strings, colors and booleans through
 * its expanded-name text, and compares by qualified name or by delegating to a Color. It is true
 * when its qualified name is non-empty, and writes itself for UPL as prefix and local name turned
 * into valid CSS2 identifiers.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.style.CSSProperties;

public class UPLId extends UPLValue {
    private QualifiedName qualifiedName = null;

    public UPLId(QualifiedName qualifiedName) {
        super();
        this.type = kTYPE_ID;
        this.qualifiedName = qualifiedName;
    }

    public UPLId(String id) {
        super();
        this.type = kTYPE_ID;
        this.qualifiedName = new QualifiedName(id);
    }

    /**
     * Without an argument the id is named 'unknown'.
     */
    public UPLId() {
        super();
        this.type = kTYPE_ID;
        this.qualifiedName = new QualifiedName("unknown");
    }

    /**
     * Unlike the single-string constructor, this one parses the string with the namespace manager.
     */
    public UPLId(NamespaceManager nsManager, String string) {
        super();
        this.type = kTYPE_ID;
        qualifiedName = new QualifiedName(nsManager, string);
    }

    public UPLValue castAs(int type, NamespaceManager nsManager) throws UPLValueException {
        UPLValue to = null;
        // String uses UPLString.castToString, and Color goes through that string and must parse as
        // a color. Numeric, List and unknown codes leave to null and throw below.
        switch (type) {
            case kTYPE_STRING:
                to = UPLString.castToString(this);
                break;
            case kTYPE_ID:
                to = this;
                break;
            case kTYPE_NULL:
                to = new UPLNull("");
                break;
            case kTYPE_COLOR:
                to = UPLColor.castToColor(UPLString.castToString(this));
                break;
            case kTYPE_BOOL:
                // Only the exact texts 'true', '1', 'false' and '0' convert, so 'TRUE' or 'yes'
                // leave to null and throw.
                if (this.getAsString().equals("true"))
                    to = new UPLBool(true);
                else if (this.getAsString().equals("false"))
                    to = new UPLBool(false);
                else if (this.getAsString().equals("1"))
                    to = new UPLBool(true);
                else if (this.getAsString().equals("0"))
                    to = new UPLBool(false);
                else
                    to = null;
                break;
            case kTYPE_NUMERIC:
                to = null;
                break;
            case kTYPE_LIST:
                to = null;
                break;
            default:
                break;
        }

        if (to == null) { throw new UPLValueException("Can't cast a " + getTypeName() + " with value '" + this.getAsString() + "' to type " + UPLValue.getTypeName(type) + ".", UPLValueException.kEXCEPTION_TYPE_CONVERSION); }
        return to;
    }

    /**
     * A string is parsed into a new id with the given namespace manager, and an Id is returned as
     * the same instance. Any other type throws.
     */
    public static UPLId castToId(NamespaceManager nsManager, UPLValue from) throws UPLValueException {
        UPLId ret = null;
        switch (from.getType()) {
            case UPLValue.kTYPE_STRING:
                ret = new UPLId(nsManager, from.getAsString());
                break;
            case UPLValue.kTYPE_ID:
                ret = (UPLId) from;
                break;
            default:
                throw new UPLValueException("Can't create an Id value from value with type '" + from.getTypeName() + "' with value '" + from.getAsString() + "'", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }
        return ret;
    }

    public int compareTo(int operator, UPLValue to) throws UPLValueException {
        int ret = 0;
        // Against Null, only operator codes 2 and 3 are allowed and they give -1. Ids are ordered
        // by QualifiedName.compareTo. For a Color the call is handed to the color with this id as
        // its argument, so the id is parsed as a color and the result keeps the color's sign, not
        // the id's.
        switch (to.getType()) {
            case kTYPE_NULL:
                if (operator == 2) {
                    ret = -1;
                }
                else if (operator == 3) {
                    ret = -1;
                }
                else {
                    throw new UPLValueException("can't compare an Id with a value of type Null concerning <, <=, >, >= .");
                }
                break;
            case kTYPE_ID:
                if (operator == 2 || operator == 3)
                    ret = this.qualifiedName.compareTo(((UPLId) to).getQualifiedName());
                else
                    throw new UPLValueException("can't compare an Id with a value of type Id concerning <, <=, >, >= .");
                break;
            case kTYPE_COLOR:
                if (operator == 2 || operator == 3)
                    ret = to.compareTo(operator, this);
                else
                    throw new UPLValueException("can't compare an Id with a value of type Id concerning <, <=, >, >= .");
                break;
            default:
                throw new UPLValueException("can't compare a " + getTypeName() + " with value " + getAsString() + " to a " + to.getTypeName() + " with value " + to.getAsString());
        }
        return ret;
    }

    /**
     * False when the qualified name is null or empty, true otherwise.
     */
    public boolean getEffectiveBooleanValue() {
        if (qualifiedName.getQualifiedName() == null) return false;
        if (qualifiedName.getQualifiedName().length() > 0)
            return true;
        else
            return false;
    }

    public QualifiedName getQualifiedName() {
        return qualifiedName;
    }

    public String getAsUPL() {
        String ret = "";
        // The prefix and colon are written only when a prefix is set, and each part passes through
        // makeValidCSS2Identifier.
        if (qualifiedName.getPrefix() != null && qualifiedName.getPrefix() != "") ret += CSSProperties.makeValidCSS2Identifier(qualifiedName.getPrefix()) + ":";
        ret += CSSProperties.makeValidCSS2Identifier(qualifiedName.getLocalName());
        return ret;
    }

    /**
     * castAs uses this expanded-name text for its Bool and Color conversions.
     */
    public String getAsString() {
        return qualifiedName.getExpandedName();
    }

    public String getDebugString() {
        return "ID(" + this.getQualifiedName().toString() + ")";
    }

    /**
     * Rebuilds the name from its namespace URI, prefix and local name, so the copy has its own
     * QualifiedName.
     */
    public UPLId deepCopy() throws UPLValueException {
        return new UPLId(new QualifiedName(this.qualifiedName.getNamespaceUri(), this.qualifiedName.getPrefix(), this.qualifiedName.getLocalName()));
    }
}
