/*
 * Represents the absence of a value as a Null subclass whose type code is Void. It renders as
 * "void" and refuses to yield a boolean. Because it remains an instance of UPLNull, checks done
 * with instanceof UPLNull still accept it.
 */
package de.lanrovia.upcast.upl.val;

public class UPLVoid extends UPLNull
{
    public UPLVoid(String reason)
    {
        super(reason);
        // Set after super() so it replaces whatever type the parent constructor assigned.
        this.type = kTYPE_VOID;
    }

    public UPLVoid()
    {
        super();
        this.type = kTYPE_VOID;
    }

    /**
     * Overloads rather than overrides the two-argument compareTo(int, UPLValue), which therefore
     * comes from the parent class.
     */
    public int compareTo(UPLValue uplVal)
    throws UPLValueException
    {
        throw new UPLValueException("can't compare a " + this.getTypeName() + " to a " + uplVal.getTypeName() + " with value " + uplVal.getAsString());
    }


    public boolean getEffectiveBooleanValue()
    throws UPLValueException
    {
        throw new UPLValueException("Can't get boolean value of Void.");
    }

    public String getAsUPL()
    {
        return "void";
    }

    public String getAsString()
    {
        return "void";
    }

    public String getDebugString()
    {
        StringBuffer temp = new StringBuffer();

        // Uses the reason inherited from the parent, e.g. Void("no result").
        temp.append("Void(\"").append(reason).append("\")");

        return temp.toString();
    }
}
