/*
 * Evaluates an assignment by computing the right-hand program and storing the result. The value
 * goes to the realm when the target's namespace is one of the realm namespaces, to the runner's
 * parameter stack for LOCAL storage, and to the context's stored variables otherwise. A final
 * target that already holds a valid value is rejected. The assignment token is pushed onto the
 * context's value stack while it runs, so errors can be prefixed with its location.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.common.Constants;
import de.lanrovia.upcast.upl.parser.Symbol2;
import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * This is a UPL expression.
 * AssignPrg instances must always be immutable per UPL expression.
 */
public class AssignPrg extends Prg
{
  private Symbol2 target = null;
  private Prg value = null;
  private Token location = null;

  public AssignPrg(Symbol2 t, Prg v, Token loc)
  {
    super(loc);
    target = t;
    value = v;
    location = loc;
  }

  public UPLValue evaluate(Context context) throws UplException
  {
    // The push must come before doEvaluate, because its error handler reads the location back with
    // peekValue; the matching popValue follows the evaluation.
    context.pushValue(location);
    debugStep(context);

    UPLValue result = doEvaluate(context);

    context.popValue();

    return result;

  }

  protected UPLValue doEvaluate(Context context) throws UplException
  {
    UPLValue result = null;
    // The right side is evaluated outside the try block, so its errors are not re-prefixed with
    // this assignment's location.
    result = value.evaluate(context);

    try
    {
        // Realm assignments bypass both the final check and type coercion and store the raw
        // evaluated value.
        if (target.getName().getNamespaceUri() != null && Constants.kVarRealmNamespaceNames.contains(target.getName().getNamespaceUri()))
        {
            context.setRealmValue(target.getName(), result);
        }
        else
        {
            if (target.isFinal())
            {
                UPLValue old = null;
                switch (target.getStorageType())
                {
                    case LOCAL:
                        old = context.getRunner().getParameterStack().getValue(target.getName());
                        break;          
                    default:
                        old = context.getStoredVariableValue(target.getStorageType(), target.getName());
                }

                // The new value has already been computed at this point, so its side effects
                // happen even when the assignment is rejected as a second write to a final target.
                if (old.isValid())
                    throw new UplException("The parameter/variable '" + target.getName().toString() + "' is final and may be set only once.");
            }

            // The value is coerced to the target's declared type before storage, and the coerced
            // value is also what the assignment returns.
            result = UPLValue.coerceToType(target.getType(), target.getName(), result);
            switch (target.getStorageType())
            {
                case LOCAL:
                    context.getRunner().getParameterStack().setValue(target.getName(), result);
                    break;
                default:
                    context.setStoredVariableValue(target.getStorageType(), target.getName(), target.getType(), result);				
            }
        }
    }
    catch (UplException ex)
    {
      // The location comes from the top of the context's value stack, which is the token pushed by
      // evaluate.
      throw new UplException(context.peekValue().getLocation() + ": " + ex.toString());
    }

    return result;
  }

  public String describe()
  {
    String result = "ASSIGN(";
    if (target.getName() != null)
      result += target.getName().toString() + ",";
    if (value != null)
      result += value.describe();

    result += ")";
    return result;
  }
}
