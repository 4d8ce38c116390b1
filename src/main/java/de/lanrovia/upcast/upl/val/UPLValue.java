/*
 * Defines the shared base for all script values. It holds a numeric type code, its display names,
 * and default operations that throw unless a subclass overrides them. It also keeps per-value
 * flags that callers can set and read. Static helpers rate how well an actual type fits an
 * expected one. castValueToType dispatches to each subtype's static converter. coerceToType checks
 * a value against a declared variable type, converting only an Id into a Color.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;

public abstract class UPLValue
{



    /**
     * Codes double as indexes into typeNames, so each constant must equal the position of its name
     * in that array.
     */
    public static final int kTYPE_VOID        = 0;
    public static final int kTYPE_UNKNOWN     = 1;
    public static final int kTYPE_VALUE       = 2;


    public static final int kTYPE_NULL        = 3;
    public static final int kTYPE_ID          = 4;
    public static final int kTYPE_STRING      = 5;
    public static final int kTYPE_NUMERIC     = 6;
    public static final int kTYPE_BOOL        = 7;
    public static final int kTYPE_COLOR       = 8;
    public static final int kTYPE_LIST        = 9;


    public static final int kTYPE_PRG         = 10;


    private static String[] typeNames = {
        "Void",
        "Unknown",
        "Value",
        "Null",
        "Id",
        "String",
        "Numeric",
        "Bool",
        "Color",
        "List",
        "Prg"
    };


    /**
     * Subclasses set this in their constructors; getType and every type switch read it.
     */
    protected int type = kTYPE_UNKNOWN;
    protected boolean valid = true;
    /**
     * These three flags and valid are only stored and exposed through the setters and getters
     * below.
     */
    protected boolean returnValue = false;
    protected boolean emptyReturnValue = false;
    protected boolean breakValue = false;
    
    
    /**
     * Scores a type match. 0 is exact, 1 means the expected type is the catch-all Value, and -1
     * means no match. An actual Null also scores 0 against any expected type, so expected Numeric
     * with actual Null gives 0, but with actual String gives -1.
     */
    public static final int matchRating(int expectedType, int actualType)
    {
        if (expectedType == actualType)
        {
            return 0;
        }
        else if (expectedType == kTYPE_VALUE)
        {
            return 1;
        }
        else if (actualType == kTYPE_NULL)
        {
            return 0;
        }
        
        return -1;
    }


    /**
     * Plain values evaluate to themselves; the Context is not used.
     */
    public UPLValue eval(Context c)
    throws UPLValueException
    {
        return this;
    }



    public final UPLValue not()
    throws UPLValueException
    {
        // Based on the effective boolean value, so for a String "" gives true and "false" gives
        // false.
        return new UPLBool(!this.getEffectiveBooleanValue());
    }


    /**
     * An overload taking UPLValue, not an override of Object.equals; it means compareTo with
     * comparison type 2 returns 0.
     */
    public final boolean equals(UPLValue right)
    throws UPLValueException
    {
        return (this.compareTo(2, right) == 0);
    }


    public abstract int compareTo(int comparisonType, UPLValue uplValue)
        throws UPLValueException;



    public UPLValue affirmate()
    throws UPLValueException
    {
        throw new UPLValueException("Value of type " + this.getTypeName() + " does not support unary +.");
    }


    public UPLValue negate()
    throws UPLValueException
    {
        throw new UPLValueException("value of type " + this.getTypeName() + " does not support unary -.");
    }


    public UPLValue castAs(int newType, NamespaceManager nsmgr)
    throws UPLValueException
    {
        throw new UPLValueException("can't cast a " + this.getTypeName() + " to type " + getTypeName(newType) + ".",UPLValueException.kEXCEPTION_TYPE_CONVERSION);
    }


    public UPLBool castableAs(int newType, NamespaceManager nsmgr)
        throws UPLValueException
    {
        try
        {
            // The cast result is thrown away; only whether UPLValueException was raised matters,
            // and other exceptions still propagate.
            this.castAs(newType,nsmgr);
            return new UPLBool(true);
        }
        catch (UPLValueException e)
        {
            return new UPLBool(false);
        }
    }


    public UPLValue increment()
    throws UPLValueException
    {
        throw new UPLValueException("Value of type " + this.getTypeName() + " can not be incremented.");
    }


    public UPLValue decrement()
    throws UPLValueException
    {
        throw new UPLValueException("Value of type " + this.getTypeName() + " can not be decremented.");
    }


    public abstract boolean getEffectiveBooleanValue()
    throws UPLValueException;


    public UPLValue add(UPLValue uplValue)
    throws UPLValueException
    {
        throw new UPLValueException("Can't add anything to a value of type " + this.getTypeName() + ".");
    }


    public UPLValue sub(UPLValue uplValue)
    throws UPLValueException
    {
        throw new UPLValueException("Can't sub anything from a value of type " + this.getTypeName() + ".");
    }


    public UPLValue times(UPLValue uplValue)
    throws UPLValueException
    {
        throw new UPLValueException("Can't multiply a value of type " + this.getTypeName() + " with anything.");
    }


    public UPLValue div(UPLValue uplValue)
    throws UPLValueException
    {
        throw new UPLValueException("Can't divide a value of type " + this.getTypeName() + " by anything.");
    }


    public UPLValue mod(UPLValue uplValue)
    throws UPLValueException
    {
        throw new UPLValueException("Can't mod a value of type " + this.getTypeName() + " by anything.");
    }


    public abstract String getAsString();
    public abstract String getAsUPL();

    /**
     * Final, so string concatenation and printing of any value always go through getAsString.
     */
    public final String toString()
    {
        return this.getAsString();
    }

    public abstract String getDebugString();

    public abstract UPLValue deepCopy()
        throws UPLValueException;

    public int getType()
    {
        return this.type;
    }


    public String getTypeName()
    {
        return getTypeName(this.getType());
    }


    public static String getTypeName(int type)
    {
        // Out-of-range codes give text such as "<invalid type id: 12>" instead of an exception.
        try
        {
            return typeNames[type];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return "<invalid type id: " + type + ">";
        }
    }


    public static int getType(String typeName)
    {
        // The match is exact and case-sensitive. Unmatched names give kTYPE_UNKNOWN, the same code
        // that the name "Unknown" maps to.
        for (int i = 0; i < typeNames.length; i++)
        {
            if (typeNames[i].equals(typeName))
            {
                return i;
            }
        }

        return kTYPE_UNKNOWN;
    }


    /**
     * Same scoring as matchRating without its Null rule: expected Numeric with an actual Null
     * value gives -1 here.
     */
    public static int getInstanceofDistance(UPLValue val, int instanceType)
    {
        if (val.getType() == instanceType)
        {
            return 0;
        }
        else if (instanceType == kTYPE_VALUE)
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }


    public boolean isReturnValue()
    {
        return returnValue;
    }


    public void setReturnValue(boolean returnValue)
    {
        this.returnValue = returnValue;
    }


    public boolean isEmptyReturnValue()
    {
        return emptyReturnValue;
    }


    public void setEmptyReturnValue(boolean emptyReturnValue)
    {
        this.emptyReturnValue = emptyReturnValue;
    }


    public boolean isBreakValue()
    {
        return breakValue;
    }


    public void setBreakValue(boolean breakValue)
    {
        this.breakValue = breakValue;
    }
    
    
    public boolean isValid()
    {
        return valid;
    }
    
    
    public void setValid(boolean value)
    {
        valid = value;
    }
    
    
    public static UPLValue castValueToType(NamespaceManager nsmgr, int type, UPLValue var)
        throws UPLValueException
    {
        UPLValue retVal = null;
            
        if (type == UPLValue.kTYPE_BOOL)
        {
            // Bool uses the effective-boolean helper rather than a type-specific cast.
            retVal = UPLBool.calcEffectiveBooleanValue(var);
        }
        else if (type == UPLValue.kTYPE_COLOR)
        {
            retVal = UPLColor.castToColor(var);
        }
        else if (type == UPLValue.kTYPE_ID)
        {
            retVal = UPLId.castToId(nsmgr,var);
        }
        else if (type == UPLValue.kTYPE_LIST)
        {
            retVal = UPLList.castToList(var);
        }
        else if (type == UPLValue.kTYPE_NULL)
        {
            retVal = UPLNull.castToNull(var);
        }
        else if (type == UPLValue.kTYPE_NUMERIC)
        {
            retVal = UPLNumeric.castToNumeric(var);
        }
        else if (type == UPLValue.kTYPE_STRING)
        {
            retVal = UPLString.castToString(var);
        }
        else if (type == UPLValue.kTYPE_VALUE)
        {
            // Value accepts anything, so the input is returned unchanged.
            retVal = var;
        }
        else
        {
            // Void, Unknown and Prg codes, or any unlisted number, reach this branch.
            throw new UPLValueException("Cast to type " + getTypeName(type) + " from type " + var.getTypeName() + " not supported.");
        }
        
        return retVal;
    }
    
    
    public static UPLValue coerceToType(int expectedType, QualifiedName id, UPLValue target)
        throws UplException
    {
        
        // Every branch below reassigns or throws, so this initial value is never what gets
        // returned.
        UPLValue retVal = target;
        
        // Checked with instanceof, so subclasses of UPLNull such as UPLVoid also pass unchanged.
        if (target instanceof UPLNull)
        {
            retVal = target;
        }
        else if (getInstanceofDistance(target,expectedType) >= 0)
        {
            retVal = target;
        }
        else if ((expectedType == UPLValue.kTYPE_COLOR) && (target.getType() == UPLValue.kTYPE_ID))
        {
            retVal = UPLColor.castToColor(target);
        }
        else
        {
            throw new UplException("Expected type '" + getTypeName(expectedType) +  "' for variable '" + id.toString() + "', got type '" + target.getTypeName() +"' instead (value=" + target.getAsUPL() + ").");
        }
        
        return retVal;
    }
}
