package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.util.namespace.NamespaceManager;

/**
 * An unevaluated program (the result of <code>expr cast as Prg</code>); built-ins taking a Prg run
 * it per node. Two Prg values are equal only when they hold the same program.
 */
public class UPLPrg extends UPLValue
{
    /**
     * Null only when constructed with null; such a value is empty as text and false as a boolean.
     */
    private Prg prg = null;

    public UPLPrg(Prg prg)
    {
        this.type = kTYPE_PRG;
        this.prg = prg;
    }

    public Prg getPrg()
    {
        return prg;
    }

    public UPLValue castAs(int newType, NamespaceManager nsmgr)
    throws UPLValueException
    {
        if (newType == kTYPE_PRG)
        {
            return this;
        }
        return super.castAs(newType, nsmgr);
    }

    public int compareTo(int comparisonType, UPLValue uplValue)
    throws UPLValueException
    {
        // Only comparison types 2 and 3 are accepted; the ordering comparisons throw.
        if ((comparisonType != 2) && (comparisonType != 3))
        {
            throw new UPLValueException("Can't compare a Prg concerning <, <=, >, >= .");
        }
        // 0 only for the very same Prg object; any other value, Prg or not, gives -1.
        return (uplValue instanceof UPLPrg && ((UPLPrg) uplValue).prg == prg) ? 0 : -1;
    }

    public boolean getEffectiveBooleanValue()
    {
        return prg != null;
    }

    public String getAsString()
    {
        return prg == null ? "" : prg.describe();
    }

    public String getAsUPL()
    {
        return getAsString();
    }

    public String getDebugString()
    {
        return "Prg(" + getAsString() + ")";
    }

    public UPLValue deepCopy()
    {
        // The copy shares the Prg object, so it still compares equal to the original.
        return new UPLPrg(prg);
    }
}
