/*
 * Evaluates a UPL logical AND of two sub-programs to a UPLBool. The mode chosen at construction
 * decides whether the right operand is skipped when the left is false or is always evaluated.
 * evaluate runs the debug step and then doEvaluate. Value errors raised during evaluation are
 * rethrown as UplException, prefixed with the location of the operator token.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

public class AndPrg extends Prg
{
    private Token location = null;
    private Prg left = null;
    private Prg right = null;
    /**
     * 1 means cascading (short-circuit) evaluation and 2 means both operands are evaluated; any
     * other value, including the default 0, makes every evaluation throw the internal-error
     * exception.
     */
    private int mode = 0;
    
    public AndPrg(Token loc, int m, Prg l, Prg r) 
    {
      // The node's own location is taken from the left operand, while the operator token kept in
      // location is used only to prefix error messages.
      super(l.getLocation());
      location = loc;
      mode = m;
      left = l;
      right = r;
    }
    
    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
  
        return doEvaluate(context);
    }
    
    protected UPLValue doEvaluate(Context context) throws UplException {
      UPLValue result = null;
      UPLValue v1 = null;
      UPLValue v2 = null;
      
      try
      {
        // mode 1: cascading evaluation, mode 2: both operands are evaluated
        if (mode == 1)
        {
            // Second argument will only be evaluated if first is TRUE. 
            v1 = left.evaluate(context);
            // When the left operand is false, the right operand is never evaluated, so its side
            // effects do not happen and the result is false.
            if (!v1.getEffectiveBooleanValue())
                result = new UPLBool(false);
            else
            {
                v2 = right.evaluate(context);
                result = new UPLBool(v2.getEffectiveBooleanValue());
            }
        }
        else if (mode == 2)
        {
          v1 = left.evaluate(context);
          // Both operands are evaluated before combining, so the right side's side effects happen
          // even when the left is already false.
          v2 = right.evaluate(context);
          result = new UPLBool(v1.getEffectiveBooleanValue() && v2.getEffectiveBooleanValue());
        }
        else
            throw new UPLValueException("internal error: no evaluation type for and-expression set");
      }
      catch (UPLValueException ex)
      {
          // Only UPLValueException is wrapped here; a UplException thrown by either operand passes
          // through without this location prefix.
          throw new UplException(location.getLocation() + ": " + ex.toString());
      }

      return result;
    }

    public String describe()
    {
      return "AND(" + left.describe() + "," + right.describe() + ")";
    }
}
