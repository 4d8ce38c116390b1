/*
 * An empty expression: evaluating it runs the debug step and yields a new UPLVoid, and it has no
 * source location.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;

public class EmptyPrg extends Prg
{
  public EmptyPrg()
  {
	  super(null);
  }

  public UPLValue evaluate(Context context) throws UplException {
    debugStep(context);
  
    return doEvaluate(context);
  }
  
  protected UPLValue doEvaluate(Context context) throws UplException {
    return new UPLVoid("empty expr");
  }

  public String describe()
  {
    return "EMPTY()";
  }
}
