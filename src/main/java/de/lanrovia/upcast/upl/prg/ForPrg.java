/*
 * Runs a C-style for loop. init runs once, the condition is checked before every body pass, and
 * update runs after each pass that did not stop the loop. A break, an empty return or a return
 * from the body ends it; only a return value becomes the result, otherwise a void is returned. A
 * pass limit can stop loops that are considered endless.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;

/**
 * Iterates over a while-like expression (condition is evaluated first).
 * 
 */

public class ForPrg extends Prg
{
  private Prg init = null;
  private Prg condition = null;
  private Prg update = null;
  private StatementList body = null;	
  int passCount = 0;
  int maxPasses = 0;
  /**
   * The constructor leaves the limit off with maxPasses 0; if the limit is on with 0, the error
   * fires after the first completed pass, because 1 > 0.
   */
  boolean limitPasses = false; 

  public ForPrg(Token location)
  {
    super(location);
    init = null;
    condition = null;
    update = null;
    body = null;
    maxPasses = 0;
    limitPasses = false;
  }

  public void setInit(Prg p)
  {
    init = p;
  }

  public void setUpdate(Prg p)
  {
    update = p;
  }

  public void setCondition(Prg p)
  {
    condition = p;
  }

  public void setBody(StatementList p)
  {
    body = p;
  }

  public UPLValue evaluate(Context context) throws UplException {
    debugStep(context);
  
    return doEvaluate(context);
  }
  
  protected UPLValue doEvaluate(Context context) throws UplException {
    UPLValue result = null;
    UPLValue val = null;

    // default result if the body does not return a value
    result = new UPLVoid("No useful value returned from for.");

    // The init result is ignored; only its side effects matter.
    init.evaluate(context);
    val = condition.evaluate(context);
    passCount = 0;

    // If the condition is false at the start, the body never runs and the default void is
    // returned.
    while (val.getEffectiveBooleanValue())
    {
      val = body.evaluate(context);
      checkCancelled(context);
      if (val.isBreakValue())
      {
        val.setBreakValue(false);
        break;
      }
      else if (val.isEmptyReturnValue())
        {
        result.setEmptyReturnValue(true);
        break;
        }
      else if (val.isReturnValue())
      {
        result = val;
        break;
      }

      // Update runs only after a body pass that did not stop the loop; break and return paths skip
      // it.
      update.evaluate(context);
      passCount++;  
      // The limit is checked after the update and before the condition is evaluated again.
      if (limitPasses && passCount > maxPasses)
        throw new UplException(getLocation().getLocation() + ": Exceeded maximum number of passes for loop, this loop is considered to be endless.");
      val = condition.evaluate(context);

    }

    return result;
  }

  public String describe()
  {
    String result = null;
    result = "FOR(init:" + init.describe() + ",";
    result += "condition:" + condition.describe() + ",";
    result += "update:" + update.describe() + ",";
    result += "body:" + body.describe() + ")";
    return result;
  }
}
