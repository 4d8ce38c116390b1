/*
 * Runs a do-while loop: the body runs once before the condition is first checked and repeats while
 * the condition's effective boolean is true. A break, an empty return or a return from the body
 * stops the loop. Only a return value becomes the loop's result; otherwise a void is returned,
 * flagged as an empty return when the body returned nothing. An optional pass limit stops loops
 * that run too long.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;

public class DoWhilePrg extends Prg
{
  private Prg condition = null;
  private StatementList body = null;
  private Token location = null;
  /**
   * The counters are package-private instance fields, and passCount is reset at the start of each
   * doEvaluate.
   */
  int passCount = 0;
  int maxPasses = 0;
  /**
   * The constructor leaves the limit switched off, with maxPasses at 500.
   */
  boolean limitPasses = false; 

  public DoWhilePrg(Token loc)
  {
    super(loc);
    this.location = loc;
    condition = null;
    body = null;
    maxPasses = 500;
    limitPasses = false;
  }

  public void setCondition(Prg p)
  {
    condition = p;
  }

  public void setBody(StatementList p)
  {
    body = p;
  }

  public UPLValue evaluate(Context context) throws UplException
  {
    debugStep(context);

    return doEvaluate(context);
  }

  protected UPLValue doEvaluate(Context context) throws UplException
  {
    UPLValue result = null;
    UPLValue val = null;

    // default result if the body does not return a value
    result = new UPLVoid("No useful value returned from do-while.");

    passCount = 0;
    do
    {
      val = body.evaluate(context);
      checkCancelled(context);
      if (val.isBreakValue())
      {
        // The break flag is cleared so the break stops only this loop and does not travel further
        // up.
        val.setBreakValue(false);
        break;
      }
      else if (val.isEmptyReturnValue())
      {
        // The void result is flagged as an empty return so enclosing code sees a return without a
        // value.
        result.setEmptyReturnValue(true);
        break;
      }
      else if (val.isReturnValue())
      {
        result = val;
        break;
      }
      passCount++;
      // With the limit on and maxPasses 500, the error is thrown after the 501st pass, before the
      // condition is evaluated again.
      if (limitPasses && passCount > maxPasses)
        throw new UplException(location.getLocation() + ": Limit passes is activated: DoWhile loop considered as endless (" + passCount + " loops) and stopped.");
    } while(condition.evaluate(context).getEffectiveBooleanValue());

    return result;
  }

  public String describe()
  {
    return "DOWHILE(" + condition.describe() + "/" + body.describe() + ")";
  }
}
