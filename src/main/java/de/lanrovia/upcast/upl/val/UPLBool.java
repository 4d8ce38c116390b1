/*
 * Boolean value of the UPL value model, with conversion to the other value types,
 * effective-boolean calculation for any value, and comparison against Null and Bool values. Where
 * no conversion is needed the same instance is handed back, and unsupported types end in a
 * UPLValueException with the conversion code.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.util.namespace.NamespaceManager;

public class UPLBool extends UPLValue {
    /**
     * Shared instances; nothing in this class changes value after construction.
     */
    public static final UPLBool FALSE = new UPLBool(false);

    public static final UPLBool TRUE = new UPLBool(true);

    private boolean value = false;

    public UPLBool(boolean value) {
        super();
        this.type = kTYPE_BOOL;
        this.value = value;
    }

    public UPLBool() {
        super();
        this.type = kTYPE_BOOL;
        this.value = false;
    }

    /**
     * Casts to kTYPE_LIST and kTYPE_COLOR, and to any unknown code, all end in the conversion
     * exception below.
     */
    public UPLValue castAs(int type, NamespaceManager nsManager) throws UPLValueException {
        UPLValue ret = null;

        // Textual targets get 'true' or 'false', numeric targets get 1.0 or 0.0, and a Bool target
        // returns this same instance rather than a copy.
        switch (type) {
            case kTYPE_NULL:
                // Casting to Null succeeds for either boolean and yields an empty UPLNull.
                ret = new UPLNull("");
                break;
            case kTYPE_ID:
                if (value)
                    ret = new UPLId("true");
                else
                    ret = new UPLId("false");
                break;
            case kTYPE_STRING:
                if (value)
                    ret = new UPLString("true");
                else
                    ret = new UPLString("false");
                break;
            case kTYPE_NUMERIC:
                if (value)
                    ret = new UPLNumeric(1.0);
                else
                    ret = new UPLNumeric(0.0);
                break;
            case kTYPE_BOOL:
                ret = this;
                break;
            case kTYPE_COLOR:
                ret = null;
                break;
            case kTYPE_LIST:
                ret = null;
                break;
            default:
                break;
        }
        if (ret == null)
            throw new UPLValueException("can't cast a " + getTypeName() + " with value '" + this.getAsString() + "' to type " + UPLValue.getTypeName(type) + ".", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        return ret;
    }

    /**
     * Each listed non-Bool type is wrapped in a new UPLBool of its own getEffectiveBooleanValue. A
     * Bool is returned as the same instance, and an unlisted type code throws.
     */
    public static UPLBool calcEffectiveBooleanValue(UPLValue from) throws UPLValueException {
        UPLBool ret = null;
        switch (from.getType()) {
            case UPLValue.kTYPE_STRING:
            case UPLValue.kTYPE_NUMERIC:
            case UPLValue.kTYPE_NULL:
            case UPLValue.kTYPE_ID:
            case UPLValue.kTYPE_COLOR:
            case UPLValue.kTYPE_LIST:
                ret = new UPLBool(from.getEffectiveBooleanValue());
                break;
            case UPLValue.kTYPE_BOOL:
                ret = (UPLBool) from;
                break;
            default:
                throw new UPLValueException("can't calculate effective boolean value from Value with type '" + from.getTypeName() + "' and value '" + from.getAsString() + "'", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }
        return ret;
    }

    /**
     * Against Null, only operator codes 2 and 3 are accepted and both give -1; other codes throw.
     * Against a Bool the operator is ignored and false orders below true: true vs false gives 1,
     * false vs true gives -1, equal values give 0. Other types throw.
     */
    public int compareTo(int operator, UPLValue compareWith) throws UPLValueException {
        int ret = 0; // -1 : <; 0 : ==; 1 : >
        switch (compareWith.getType()) {
            case UPLValue.kTYPE_NULL:
                if (operator == 2) {
                    ret = -1;
                }
                else if (operator == 3) {
                    ret = -1;
                }
                else
                    throw new UPLValueException("can't compare a Bool with a value of type Null concerning <, <=, >, >=");
                break;
            case UPLValue.kTYPE_BOOL:
                if (this.value == compareWith.getEffectiveBooleanValue())
                    ret = 0;
                else if (this.value == true)
                    ret = 1;
                else
                    ret = -1;
                break;
            default:
                throw new UPLValueException("can't compare a " + getTypeName() + " with value " + getAsString() + " to a " + compareWith.getTypeName() + " with value " + compareWith.getAsString());
        }
        return ret;
    }

    public boolean getEffectiveBooleanValue() {
        return this.value;
    }

    public String getAsUPL() {
        return this.getAsString();
    }

    /**
     * Plain 'true' or 'false'; getAsUPL returns the same text.
     */
    public String getAsString() {
        String ret = null;
        ret = "";
        if (value)
            ret += "true";
        else
            ret += "false";
        return ret;
    }

    public String getDebugString() {
        String ret = null;
        ret = "Bool(";
        if (value)
            ret += "TRUE";
        else
            ret += "FALSE";
        ret += ")";
        return ret;
    }

    /**
     * Returns a new instance even for the shared TRUE and FALSE constants.
     */
    public UPLBool deepCopy() throws UPLValueException {
        return new UPLBool(this.value);
    }
}
