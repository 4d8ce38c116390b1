/*
 * Implements UPL list values, whose items live in an Arguments object as pairs of a program and
 * its value. Items added by this class are wrapped in a ValuePrg, so their value is ready without
 * evaluation. Lists can be built empty, from Arguments parsed from source, or from Java
 * collections and maps through ValueConverter. The operator add and the set-style keep and exclude
 * build new lists and leave this one unchanged, while append and appendAll change it in place.
 * Item equality, used by indexOf and compareTo, is compareTo with comparison type 2.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.upl.prg.Arguments;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.prg.ValuePrg;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.ValueConverter;
import de.lanrovia.upcast.util.namespace.NamespaceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * A list of values. The items are the evaluated values of an <code>Arguments</code> object; a
 * list literal (<code>{a, b}</code>) yields a fresh evaluated list each time it is evaluated.
 */
public class UPLList extends UPLValue
{
    private Arguments args = null;
    /**
     * Set only for a list literal from source; it makes eval return a copy instead of this object.
     */
    private boolean literal = false;

    public UPLList()
    {
        this(new Arguments());
    }

    public UPLList(Arguments args)
    {
        this.type = kTYPE_LIST;
        this.args = args;
    }

    public UPLList(Arguments args, boolean literal)
    {
        this(args);
        this.literal = literal;
    }

    /** A list of the given items; Java objects are converted to UPL values. */
    public UPLList(Collection<?> items)
    {
        this();
        for (Object item : items)
        {
            UPLValue v = ValueConverter.toUPLValue(item);
            args.addArgument(new ValuePrg(v), v);
        }
    }

    /** A list of {Id key, value} pairs. */
    public UPLList(Map<?, ?> map)
    {
        this();
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            UPLList pair = new UPLList();
            // Keys become Ids through their toString and values go through ValueConverter; the
            // pairs follow the map's own iteration order.
            pair.add(new UPLId(entry.getKey().toString()), pair.args);
            pair.add(ValueConverter.toUPLValue(entry.getValue()), pair.args);
            add(pair, args);
        }
    }

    private void add(UPLValue v, Arguments to)
    {
        to.addArgument(new ValuePrg(v), v);
    }

    public UPLValue eval(Context c)
    throws UPLValueException
    {
        try
        {
            // Evaluates the item programs in place in this object's Arguments. Any other
            // UplException is wrapped, since eval may throw only UPLValueException.
            args.evaluate(c);
        }
        catch (UPLValueException e)
        {
            throw e;
        }
        catch (UplException e)
        {
            throw new UPLValueException(e.toString());
        }
        if (!literal)
        {
            return this;
        }
        // A literal hands out a new list holding the evaluated items, so appending to the result
        // does not grow the literal's own Arguments for its next evaluation.
        UPLList result = new UPLList();
        result.appendAll(this);
        return result;
    }

    public static UPLList castToList(UPLValue value)
    throws UPLValueException
    {
        // Example: a String "a" becomes the one-item list {"a"}, and Null becomes {}; Void and Prg
        // values cannot become lists.
        switch (value.getType())
        {
            case kTYPE_LIST:
                return (UPLList) value;
            case kTYPE_VOID:
            case kTYPE_PRG:
                throw new UPLValueException("Can't create a List from a value of type " + value.getTypeName() + ".", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
            case kTYPE_NULL:
                return new UPLList();
            default:
                UPLList result = new UPLList();
                result.append(value);
                return result;
        }
    }

    public int getLength()
    {
        return args.size();
    }

    public UPLValue getValue(int index)
    {
        return args.getValue(index);
    }

    public void append(UPLValue value)
    throws UPLValueException
    {
        add(value, args);
    }

    public void appendAll(UPLList list)
    {
        for (int i = 0; i < list.getLength(); i++)
        {
            add(list.getValue(i), args);
        }
    }

    /** The operator <code>+</code>: a new list with the value appended. */
    public UPLValue add(UPLValue value)
    throws UPLValueException
    {
        // The receiver stays unchanged, and a list argument is appended as one item, so {1} + {2}
        // gives {1, {2}}.
        UPLList result = new UPLList();
        result.appendAll(this);
        result.append(value);
        return result;
    }

    /** Position of the first item equal to the value, or -1. */
    public int indexOf(UPLValue value)
    {
        for (int i = 0; i < getLength(); i++)
        {
            try
            {
                // An item whose comparison throws, as a Numeric does against a String, counts as
                // not equal, and the search goes on.
                if (getValue(i).compareTo(2, value) == 0)
                {
                    return i;
                }
            }
            catch (UPLValueException e)
            {
                // values of different types are not equal
            }
        }
        return -1;
    }

    /** The items that are also in the given list. */
    public UPLList keep(UPLList other)
    {
        return select(other, true);
    }

    /** The items that are not in the given list. */
    public UPLList exclude(UPLList other)
    {
        return select(other, false);
    }

    /**
     * Keeps this list's order and duplicates: {1, 2, 2, 3} kept against {2} gives {2, 2}, and
     * excluded gives {1, 3}. Each item costs a linear search of the other list.
     */
    private UPLList select(UPLList other, boolean inOther)
    {
        UPLList result = new UPLList();
        for (int i = 0; i < getLength(); i++)
        {
            if ((other.indexOf(getValue(i)) >= 0) == inOther)
            {
                add(getValue(i), result.args);
            }
        }
        return result;
    }

    public ArrayList getAsArrayList()
    {
        ArrayList<Object> result = new ArrayList<Object>();
        for (int i = 0; i < getLength(); i++)
        {
            // Each item is turned into a Java object by ValueConverter; FunctionCall uses this for
            // built-ins that take an ArrayList.
            result.add(ValueConverter.toJavaObject(getValue(i)));
        }
        return result;
    }

    public UPLValue castAs(int newType, NamespaceManager nsmgr)
    throws UPLValueException
    {
        switch (newType)
        {
            case kTYPE_LIST:
                return this;
            case kTYPE_STRING:
                return UPLString.castToString(this);
            case kTYPE_BOOL:
                // A list is true when it has at least one item; the empty list is false.
                return new UPLBool(getEffectiveBooleanValue());
            case kTYPE_NULL:
                return new UPLNull("");
            default:
                return super.castAs(newType, nsmgr);
        }
    }

    /** Lists are equal when they have equal items in the same order. */
    public int compareTo(int comparisonType, UPLValue uplValue)
    throws UPLValueException
    {
        // Only kinds 2 and 3 are allowed. The result says only equal (0) or unequal (1, or -1
        // against Null), never an order.
        if ((comparisonType != 2) && (comparisonType != 3))
        {
            throw new UPLValueException("Can't compare a List concerning <, <=, >, >= .");
        }
        if (uplValue.getType() != kTYPE_LIST)
        {
            if (uplValue.getType() == kTYPE_NULL)
            {
                return -1;
            }
            throw new UPLValueException("can't compare a List to a " + uplValue.getTypeName() + " with value " + uplValue.getAsString());
        }
        UPLList other = (UPLList) uplValue;
        if (other.getLength() != getLength())
        {
            return 1;
        }
        for (int i = 0; i < getLength(); i++)
        {
            // The type check comes first, so items of different types, such as 1 and "1", count as
            // unequal instead of throwing.
            if (getValue(i).getType() != other.getValue(i).getType() || getValue(i).compareTo(2, other.getValue(i)) != 0)
            {
                return 1;
            }
        }
        return 0;
    }

    public boolean getEffectiveBooleanValue()
    {
        return getLength() > 0;
    }

    public String getAsString()
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < getLength(); i++)
        {
            // Joins the items' string forms with single spaces, e.g. {1, "a"} gives 1 a; getAsUPL
            // below keeps braces and commas.
            s.append(i > 0 ? " " : "").append(getValue(i).getAsString());
        }
        return s.toString();
    }

    public String getAsUPL()
    {
        StringBuffer s = new StringBuffer("{");
        for (int i = 0; i < getLength(); i++)
        {
            s.append(i > 0 ? ", " : "").append(getValue(i).getAsUPL());
        }
        return s.append("}").toString();
    }

    public String getDebugString()
    {
        StringBuffer s = new StringBuffer("List(");
        for (int i = 0; i < getLength(); i++)
        {
            s.append(i > 0 ? "," : "").append(getValue(i).getDebugString());
        }
        return s.append(")").toString();
    }

    public UPLValue deepCopy()
    throws UPLValueException
    {
        UPLList result = new UPLList();
        for (int i = 0; i < getLength(); i++)
        {
            // Copies each item deeply; the copy is never a literal.
            result.append(getValue(i).deepCopy());
        }
        return result;
    }
}
