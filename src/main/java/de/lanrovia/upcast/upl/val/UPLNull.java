/*
 * Represents the UPL null value. It is false as a boolean and writes as "null". In the equality
 * kinds of comparison it equals only another value of Null type. The reason string shows only in
 * debug output.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.util.namespace.NamespaceManager;

/**
 * The null value; <code>reason</code> tells where it came from. Null is equal only to Null.
 */
public class UPLNull extends UPLValue
{
    protected String reason = null;

    public UPLNull(String reason)
    {
        this.type = kTYPE_NULL;
        this.reason = reason;
    }

    public UPLNull()
    {
        this("");
    }

    public static UPLNull castToNull(UPLValue value)
    throws UPLValueException
    {
        // Only a UPLNull whose type is Null is returned as is; anything else gives a new Null
        // whose reason names the source type.
        if (value instanceof UPLNull && value.getType() == kTYPE_NULL)
        {
            return (UPLNull) value;
        }
        return new UPLNull("cast from " + value.getTypeName());
    }

    public UPLValue castAs(int newType, NamespaceManager nsmgr)
    throws UPLValueException
    {
        if (newType == kTYPE_NULL)
        {
            return this;
        }
        return super.castAs(newType, nsmgr);
    }

    public int compareTo(int comparisonType, UPLValue uplValue)
    throws UPLValueException
    {
        if ((comparisonType != 2) && (comparisonType != 3))
        {
            throw new UPLValueException("Can't compare a Null concerning <, <=, >, >= .");
        }
        // -1 means unequal; the ordering kinds were rejected above.
        return (uplValue.getType() == kTYPE_NULL) ? 0 : -1;
    }

    public boolean getEffectiveBooleanValue()
    throws UPLValueException
    {
        return false;
    }

    public String getAsString()
    {
        return "null";
    }

    public String getAsUPL()
    {
        return "null";
    }

    public String getDebugString()
    {
        return "Null(\"" + reason + "\")";
    }

    public UPLValue deepCopy()
    throws UPLValueException
    {
        // An object of this class whose type is Void is copied as a UPLVoid with the same reason,
        // so the copy keeps that type.
        return (type == kTYPE_VOID) ? new UPLVoid(reason) : new UPLNull(reason);
    }
}
