/*
 * Implements UPL numbers that carry a dimension power, and the arithmetic tracks it. Adding,
 * subtracting and comparing need equal powers, multiplying adds the powers and dividing subtracts
 * them. setValue parses text and turns a unit suffix into twips with kTwipsPerUnit; castToNumeric
 * uses the same parser for String and Id values. The arithmetic methods return new objects. Text
 * forms print lengths in points.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.util.namespace.NamespaceManager;

/**
 * A number with a dimension: pow 0 is a plain number, pow 1 a length held in twips (unit code 5,
 * the UPL base unit), e.g. "10pt" is 200 with pow 1.
 */
public class UPLNumeric extends UPLValue
{
    private static final String[] kUnits = { "tw", "pt", "pc", "in", "cm", "mm", "px" };
    /**
     * Twips per unit, in the same order as kUnits: 1pt is 20, 1pc 240, 1in 1440, 1cm 1440/2.54
     * (about 566.9), 1mm a tenth of that, and 1px 15.
     */
    private static final double[] kTwipsPerUnit = { 1, 20, 240, 1440, 1440 / 2.54, 144 / 2.54, 15 };

    private double value = 0;
    /**
     * 0 for a plain number and 1 for a length; products and quotients can give 2 or negative
     * powers.
     */
    private int pow = 0;

    public UPLNumeric()
    {
        this(0.0, 0);
    }

    public UPLNumeric(double value)
    {
        this(value, 0);
    }

    public UPLNumeric(double value, int pow)
    {
        this.type = kTYPE_NUMERIC;
        this.value = value;
        this.pow = pow;
    }

    /**
     * An unparsable text gives an invalid value instead of an exception.
     */
    public UPLNumeric(String text)
    {
        this.type = kTYPE_NUMERIC;
        try
        {
            setValue(text);
        }
        catch (UPLValueException e)
        {
            // value and pow keep their defaults of 0, so the object reads as 0 but is marked
            // invalid.
            setValid(false);
        }
    }

    /**
     * Parses "12", "-1.5", "10pt" or a number with one of the units tw, pt, pc, in, cm, mm, px.
     */
    public void setValue(String text)
    throws UPLValueException
    {
        String t = text.trim();
        int unit = -1;
        // The suffix test ignores case, so "10PT" works. None of the suffixes ends with another,
        // so the order of the search does not change which unit is found.
        for (int i = 0; i < kUnits.length && unit < 0; i++)
        {
            if (t.toLowerCase().endsWith(kUnits[i]))
            {
                unit = i;
            }
        }
        try
        {
            if (unit < 0)
            {
                value = Double.parseDouble(t);
                pow = 0;
            }
            else
            {
                // Example: " 1in " trims to "1in", and the number part "1" times 1440 gives 1440
                // with pow 1; "10pt" gives 200.
                value = Double.parseDouble(t.substring(0, t.length() - kUnits[unit].length())) * kTwipsPerUnit[unit];
                pow = 1;
            }
        }
        catch (NumberFormatException e)
        {
            // A bare unit such as "pt" leaves an empty number part and also ends here as a
            // conversion exception.
            throw new UPLValueException("'" + text + "' is not a valid number.", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }
    }

    public double getValue()
    {
        return value;
    }

    public int getPow()
    {
        return pow;
    }

    public int getValueRounded()
    {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(value);
    }

    public static UPLNumeric castToNumeric(UPLValue from)
    throws UPLValueException
    {
        switch (from.getType())
        {
            case kTYPE_NUMERIC:
                return (UPLNumeric) from;
            case kTYPE_BOOL:
                return new UPLNumeric(from.getEffectiveBooleanValue() ? 1.0 : 0.0);
            case kTYPE_STRING:
            case kTYPE_ID:
                UPLNumeric result = new UPLNumeric(0.0);
                // A String or Id is parsed like source text, so "10pt" gives 200 with pow 1; text
                // that is not a number throws a conversion exception.
                result.setValue(from.getAsString());
                return result;
            default:
                throw new UPLValueException("Can't create a Numeric value from value with type '" + from.getTypeName() + "' with value '" + from.getAsString() + "'", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }
    }

    public UPLValue castAs(int newType, NamespaceManager nsmgr)
    throws UPLValueException
    {
        switch (newType)
        {
            case kTYPE_NUMERIC:
                return this;
            case kTYPE_STRING:
                return new UPLString(getAsString());
            case kTYPE_BOOL:
                return new UPLBool(getEffectiveBooleanValue());
            case kTYPE_NULL:
                return new UPLNull("");
            default:
                return super.castAs(newType, nsmgr);
        }
    }

    private UPLNumeric operand(UPLValue v, String op, boolean samePow)
    throws UPLValueException
    {
        UPLNumeric n = castToNumeric(v);
        // samePow is set by add, sub and compareTo only: 10pt + 5 throws, while 10pt * 2 is
        // allowed.
        if (samePow && n.pow != pow)
        {
            throw new UPLValueException("Can't " + op + " " + getAsUPL() + " and " + n.getAsUPL() + ": the dimensions differ.");
        }
        return n;
    }

    public UPLValue add(UPLValue v)
    throws UPLValueException
    {
        return new UPLNumeric(value + operand(v, "add", true).value, pow);
    }

    public UPLValue sub(UPLValue v)
    throws UPLValueException
    {
        return new UPLNumeric(value - operand(v, "subtract", true).value, pow);
    }

    public UPLValue times(UPLValue v)
    throws UPLValueException
    {
        UPLNumeric n = operand(v, "multiply", false);
        // Example: 10pt * 2 gives 400 twips with pow 1 (20pt); 10pt * 10pt gives 40000 with pow 2,
        // written 40000tw^2.
        return new UPLNumeric(value * n.value, pow + n.pow);
    }

    public UPLValue div(UPLValue v)
    throws UPLValueException
    {
        UPLNumeric n = operand(v, "divide", false);
        if (n.value == 0)
        {
            throw new UPLValueException("Division by zero: " + getAsUPL() + " div " + n.getAsUPL() + ".");
        }
        // Example: 10pt div 5pt gives 1 with pow 0, a plain number.
        return new UPLNumeric(value / n.value, pow - n.pow);
    }

    public UPLValue mod(UPLValue v)
    throws UPLValueException
    {
        UPLNumeric n = operand(v, "mod", false);
        if (n.value == 0)
        {
            throw new UPLValueException("Division by zero: " + getAsUPL() + " mod " + n.getAsUPL() + ".");
        }
        // The remainder keeps this value's power whatever the divisor's power is, and follows
        // Java's % sign rule: -7 mod 3 gives -1.
        return new UPLNumeric(value % n.value, pow);
    }

    public UPLValue negate()
    {
        return new UPLNumeric(-value, pow);
    }

    public UPLValue affirmate()
    {
        return this;
    }

    public UPLValue increment()
    {
        return new UPLNumeric(value + 1, pow);
    }

    public UPLValue decrement()
    {
        return new UPLNumeric(value - 1, pow);
    }

    public int compareTo(int comparisonType, UPLValue uplValue)
    throws UPLValueException
    {
        if (uplValue.getType() == kTYPE_NULL)
        {
            // Against Null only the equality kinds 2 and 3 are allowed, and they report unequal
            // with -1.
            if ((comparisonType == 2) || (comparisonType == 3))
            {
                return -1;
            }
            throw new UPLValueException("Can't compare a Numeric with a value of type Null concerning <, <=, >, >= .");
        }
        if (uplValue.getType() != kTYPE_NUMERIC)
        {
            throw new UPLValueException("can't compare a " + getTypeName() + " with value " + getAsString() + " to a " + uplValue.getTypeName() + " with value " + uplValue.getAsString());
        }
        // Double.compare orders the raw twips; operand throws for differing powers, so 10pt and 10
        // cannot be compared.
        return Double.compare(value, operand(uplValue, "compare", true).value);
    }

    public boolean getEffectiveBooleanValue()
    {
        return value != 0;
    }

    private static String format(double d)
    {
        // Whole finite numbers print without a fraction: 200.0 gives 200, while 1.5 stays 1.5; NaN
        // fails the test and prints as NaN.
        if (d == Math.rint(d) && !Double.isInfinite(d))
        {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    /**
     * Lengths are written in points, e.g. 200 twips as "10pt".
     */
    public String getAsString()
    {
        if (pow == 1)
        {
            // Lengths are stored in twips and divided by 20 for points. Other non-zero powers
            // print the raw twips with the power, e.g. 400tw^2.
            return format(value / 20) + "pt";
        }
        return pow == 0 ? format(value) : format(value) + "tw^" + pow;
    }

    public String getAsUPL()
    {
        return getAsString();
    }

    public String getDebugString()
    {
        return "Numeric(" + format(value) + (pow != 0 ? ",pow=" + pow : "") + ")";
    }

    public UPLValue deepCopy()
    {
        UPLNumeric copy = new UPLNumeric(value, pow);
        // The validity flag is copied too, so a value parsed from bad text stays marked invalid.
        copy.setValid(isValid());
        return copy;
    }
}
