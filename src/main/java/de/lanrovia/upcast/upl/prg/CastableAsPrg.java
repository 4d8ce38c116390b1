/*
 * Evaluates its operand and asks the resulting value whether it can be cast to the type code given
 * at construction, returning that answer. The operand is evaluated on every call. The check uses
 * the namespace manager of the operator token.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

public class CastableAsPrg extends Prg
{
  private Token location = null;
  private Prg operand = null;
  private int type = UPLValue.kTYPE_UNKNOWN; // default

  public CastableAsPrg(Token loc, Prg o, int t)
  {
      // The node location comes from the operand, while the operator token is kept for its
      // namespace manager.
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

    result = operand.evaluate(context);
    result = result.castableAs(type, location.getNamespaceManager());
    return result;
  }

  public String describe()
  {
    return "CASTABLEAS(" + operand.describe() + "," + UPLValue.getTypeName(type) + ")";
  }
}
