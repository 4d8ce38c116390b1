package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLPrg;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

/**
 * The Cast expression class is a UPL Syntax class, not a UPL Data Type class.
 * !! CastAsPrgs must always be immutable in the UPL Program !!
 */
public class CastAsPrg extends Prg
{
  /**
   * Casts the operand value to a type code; type Prg creates a program value instead.
   */
  private Token location = null;
  private Prg operand = null;
  private int type = UPLValue.kTYPE_UNKNOWN; // default

  public CastAsPrg(Token loc, Prg o, int t)
  {
      super(o.getLocation());
      location = loc;
      operand = o;
      type = t;
  }

  public UPLValue evaluate(Context context) throws UplException
  {
    debugStep(context);

    return doEvaluate(context);
  }

  protected UPLValue doEvaluate(Context context) throws UplException
  {
    UPLValue result = null;

    // For type Prg the operand is never evaluated, so it produces no side effects now; the Prg
    // itself is captured in a UPLPrg.
    if (type == UPLValue.kTYPE_PRG)
    {
        // Casting to program: the operand is wrapped, not evaluated.
        result = new UPLPrg(operand);
    }
    else
    {
        result = operand.evaluate(context);
        // A failed cast is reported at the cast's location and keeps its kind.
        try
        {
            result = result.castAs(type, location.getNamespaceManager());
        }
        catch (UPLValueException e)
        {
            throw new UplException(location.getLocation() + ": " + e.toString(), e.getExceptionKind());
        }
    }

    return result;
  }
  public String describe()
  {
    return "CASTAS(" + operand.describe() + "," + UPLValue.getTypeName(type) + ")";
  }
}
