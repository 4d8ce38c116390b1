/*
 * Holds a text value for the scripting language's value system and converts it to and from the
 * other value kinds. Casts go two ways. castAs turns this string into another type. The static
 * castToString turns other values into strings, joining list items with a single space or with a
 * given connector. Both the add method and the cast to Id route through these converters.
 * Comparison is lexicographic against other strings. The effective boolean value depends only on
 * whether the text is empty.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.util.style.CSSProperties;

public class UPLString extends UPLValue
{

    /**
     * Can be null only through the one-argument constructor; the no-argument constructor starts
     * with "".
     */
    private String text = null;

    public UPLString(String text)
    {
        this.type = kTYPE_STRING;
        this.text = text;
    }

    public UPLString()
    {
        this.type = kTYPE_STRING;
        this.text = "";
    }

    public UPLValue castAs(int newType, NamespaceManager nsmgr)
    throws UPLValueException
    {
        UPLValue returnValue = null;

        // Any target type without a branch leaves returnValue null, so it ends in the conversion
        // exception below.
        switch (newType)
        {
            case kTYPE_ID:
                returnValue = UPLId.castValueToType(nsmgr,UPLId.kTYPE_ID,this);
                break;
            case kTYPE_STRING:
                returnValue = this;
                break;
            case kTYPE_NULL:
                returnValue = new UPLNull("");
                break;
            case kTYPE_BOOL:
                // Only the exact texts "true", "false", "1" and "0" convert; "TRUE" or " 1" leave
                // returnValue null and the cast throws.
                if (this.getAsString().equals("true"))
                {
                    returnValue = new UPLBool(true);
                }
                else if (this.getAsString().equals("false"))
                {
                    returnValue = new UPLBool(false);
                }
                else if (this.getAsString().equals("1"))
                {
                    returnValue = new UPLBool(true);
                }
                else if (this.getAsString().equals("0"))
                {
                    returnValue = new UPLBool(false);
                }
                break;
            case kTYPE_NUMERIC:
                returnValue = UPLNumeric.castToNumeric(this);
                break;
            case kTYPE_COLOR:
                returnValue = UPLColor.castToColor(this);
                break;
            case kTYPE_PRG:
                // Program values can never be produced from a string, so this falls through to the
                // exception.
                returnValue = null;
                break;
                
        }

        if (returnValue != null)
        {
            return returnValue;
        }
        else
        {
            throw new UPLValueException("Can't cast a " + this.getTypeName() + " with value '" + this.getAsString() + "' to type " + getTypeName(newType) + ".",UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }
    }

    public static UPLString castToString(UPLValue uplValue)
    throws UPLValueException
    {
        UPLString retVal = null;

        switch (uplValue.getType())
        {
            case kTYPE_ID:
                retVal = new UPLString(uplValue.getAsString());
                break;
            case kTYPE_STRING:
                // The same instance is returned, not a copy.
                retVal = (UPLString) uplValue;
                break;
            case kTYPE_LIST:

                UPLList uplList = (UPLList) uplValue; 

                StringBuffer tempString = new StringBuffer();

                boolean first = true;

                // A plain list joins with one space, so items a, 1 and true give "a 1 true"; an
                // empty list gives "".
                String connector = " ";

                for (int i = 0; i < uplList.getLength(); i++)
                {
                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        tempString.append(connector);
                    }
                    tempString.append(uplList.getValue(i).getAsString());
                }

                retVal = new UPLString(tempString.toString());

                break;
            case kTYPE_NUMERIC:
                retVal = new UPLString(uplValue.getAsString());
                break;
            case kTYPE_BOOL:
                retVal = new UPLString(uplValue.getAsString());
                break;
            case kTYPE_COLOR:
                retVal = new UPLString(uplValue.getAsString());
                break;
            // Null, Void, Unknown, Value and Prg type codes all end here.
            default:
                throw new UPLValueException("can't create a String value from value type '" + uplValue.getTypeName() + "' with value '" + uplValue.getAsString() + "'",UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }

        return retVal;
    }


    /**
     * Like the list branch of castToString(UPLValue) but with a caller-chosen separator: connector
     * "," on items a, 1 and true gives "a,1,true".
     */
    public static UPLString castToString(UPLList uplValue, UPLString connectorValue)
    throws UPLValueException
    {
        String connector = connectorValue.getAsString();

        StringBuffer tempString = new StringBuffer();

        boolean first = true;


        for (int i = 0; i < uplValue.getLength(); i++)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                tempString.append(connector);
            }
            tempString.append(uplValue.getValue(i).getAsString());
        }

        return new UPLString(tempString.toString());
    }



    public UPLValue add(UPLValue uplValue)
    throws UPLValueException
    {
        UPLValue retVal = null;

        switch (uplValue.getType())
        {
            case kTYPE_STRING:
                retVal = this.concat((UPLString) uplValue);
                break;
            case kTYPE_NULL:
                // Null appends the literal word "null", so "x" + Null gives "xnull".
                retVal = this.concat(new UPLString("null"));
                break;
            default:
                // Any other type goes through castToString, which throws for types it cannot
                // stringify, such as Void.
                retVal = this.concat(UPLString.castToString(uplValue));
        }

        return retVal;
    }


    private UPLString concat(UPLString uplValue)
    throws UPLValueException
    {

        return new UPLString(this.getAsString() + uplValue.getAsString());
    }



    public int compareTo(int comparisonType, UPLValue uplValue)
    throws UPLValueException
    {
        // For two strings the result is String.compareTo's sign (negative, zero, positive),
        // whatever comparisonType is.
        if (uplValue.getType() == kTYPE_STRING)
        {
            return text.compareTo(uplValue.getAsString());
        }
        else if (uplValue.getType() == kTYPE_NULL)
        {
            // only comparison types 2 and 3 are allowed against Null
            if ((comparisonType == 2) || (comparisonType == 3))
            {
                return -1;
            }
            else
            {
                throw new UPLValueException("Can't compare a String with a value of type Null concerning <, <=, >, >= .");
            }
        }
        else
        {
            throw new UPLValueException("can't compare a " + this.getTypeName() + " with value " + getAsString() + " to a " + uplValue.getTypeName() + " with value " + uplValue.getAsString());
        }
    }

    /**
     * Differs from castAs Bool: "false" and "0" are non-empty and so count as true here.
     */
    public boolean getEffectiveBooleanValue()
    {
        if ((text == null) || (text.length() == 0))
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    public String getAsString()
    {
        return text;
    }

    public String getAsUPL()
    {
        StringBuffer temp = new StringBuffer();

        temp.append("\"");
        // The text passes through the CSS helper before being wrapped in double quotes.
        temp.append(CSSProperties.makeValidCSS2PropertyValue(this.text));
        temp.append("\"");

        return temp.toString();
    }

    public String getDebugString()
    {
        StringBuffer temp = new StringBuffer();

        temp.append("String(");
        temp.append(this.getAsString());
        temp.append(")");

        return temp.toString();
    }

    public UPLString deepCopy()
        throws UPLValueException
    {
        // String is immutable in Java, so sharing the same text object gives an independent copy.
        return new UPLString(this.text);
    }
}
