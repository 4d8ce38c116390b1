package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.Arguments;
import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLColor;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLPrg;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

/**
 * Represents a single parameter for a frame.
 */
public class Parameter {
// variables
    /** the name of the parameter */
    private QualifiedName name = null;

    /** local or storage */
    VariableDefinition.StorageType storageType = null;

    /** type of this variable */
    private int type = 1;

    /** value of the variable */
    private UPLValue value = null;

// constructors
    public Parameter(QualifiedName name, VariableDefinition.StorageType storageType, int type, UPLValue value) {
        this.name = name;
        this.storageType = storageType;
        this.type = type;
        this.value = value;
    }

// methods
    public VariableDefinition.StorageType getStorageType() {
        return storageType;
    }

    public int getType() {
        return type;
    }

    public void setValue(UPLValue value) throws UplException {
        // The assignment is accepted when the types match exactly, when the variable is declared
        // as Value, or when the value is Null.
        if (type == value.getType() || type == UPLValue.kTYPE_VALUE || value.getType() == UPLValue.kTYPE_NULL) {
            this.value = value;
        } else if (type == UPLValue.kTYPE_COLOR && value.getType() == UPLValue.kTYPE_ID) {
            this.value = UPLColor.castToColor(value);
        } else {
            throw new UplException("Expected type '"+UPLValue.getTypeName(type)+"' for variable '"+name.toString()+"', got type '"+value.getTypeName()+"' instead (value="+value.getAsUPL()+").");
        }
    }

    public UPLValue getValue() {
        return value;
    }

    /**
     * Creates a default value for the given type.
     *
     * @param type   the type to build the default instance for
     * @param valid  the valid flag for the new instance
     * @return      default value
     */
    public static UPLValue createDefaultValue(int type, boolean valid) throws UplException {
        UPLValue result = null;

        switch (type) {
            case UPLValue.kTYPE_VALUE:
            // Value and Null both default to a null value.
            case UPLValue.kTYPE_NULL:
                result = new UPLNull("");
                break;
            case UPLValue.kTYPE_ID:
                result = new UPLId("");
                break;
            case UPLValue.kTYPE_STRING:
                result = new UPLString("");
                break;
            case UPLValue.kTYPE_NUMERIC:
                result = new UPLNumeric();
                break;
            case UPLValue.kTYPE_BOOL:
                result = new UPLBool(false);
                break;
            case UPLValue.kTYPE_COLOR:
                result = new UPLColor(0, 0, 0);
                break;
            case UPLValue.kTYPE_LIST:
                result = new UPLList(new Arguments());
                break;
            case UPLValue.kTYPE_PRG:
                result = new UPLPrg(null);
                break;

            default:
                throw new UplException("No default value for type '"+UPLValue.getTypeName(type)+"' in UPL defined.");
        }

        // The valid flag is set after the switch so that every branch gets it; define passes
        // false, so new variables start out invalid.
        result.setValid(valid);

        return result;
    }

    /**
     * Returns a string representation of the instance.
     *
     * @return      the string representation
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Parameter(");
        result.append("name:'" + name.toString() + "'");
        result.append(" storageType:'" + storageType + "'");
        result.append(" type:'" + UPLValue.getTypeName(type) + "'");
        // For non-local storage the held value is never printed, because it is not kept on this
        // stack.
        if (storageType == VariableDefinition.StorageType.LOCAL) {
            result.append(" value:" + value.getAsUPL());
        } else {
            result.append(" value:value is stored in a storage, not on the parameter stack");
        }
        result.append(")");

        return result.toString();
    }
}
