/*
 * Represents a break statement: evaluating it runs the debug step and yields a UPLVoid, and the
 * node reports itself as a declaration.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;

public class BreakPrg extends Prg
{
  public BreakPrg(Token location)
  {
	  super(location);
  }

  public UPLValue evaluate(Context context) throws UplException {
    debugStep(context);
  
    return doEvaluate(context);
  }
  
  protected UPLValue doEvaluate(Context context) throws UplException {
    // A new UPLVoid is created on each evaluation; its text only describes the value.
    return new UPLVoid("break encountered");
  }

  /** A break is treated as a declaration. */
  public boolean isDeclaration()
  {
    return true;
  }

  public String describe()
  {
    return "BREAK()";
  }
}
