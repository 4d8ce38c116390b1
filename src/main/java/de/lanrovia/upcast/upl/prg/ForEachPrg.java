/*
 * Loops a variable over the items of a list. The collection program is evaluated once and cast to
 * a UPLList. Before each body run, the current item is stored on the runner's parameter stack
 * under the variable name. The variable must already exist there. A break, an empty return or a
 * return from the body ends the loop; otherwise a void is returned.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.QualifiedName;

public class ForEachPrg extends Prg
{
  private QualifiedName variableName = null;
  /**
   * Package-private field holding the variable-name token, not the loop token passed to super; it
   * locates the undefined-variable error.
   */
  Token location = null;
  private Prg collection = null;
  private Prg body = null;

  public ForEachPrg(Token location, Token nameLocation, QualifiedName n, Prg collection, Prg b)
  {
	  super(location);
	  this.location = nameLocation;
	  variableName = n;
	  this.collection = collection;
	  body = b;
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
    UPLValue item = null;
    UPLList list = null;

    // default result if the body does not return a value
    result = new UPLVoid("No useful value returned from for-each.");

    // The iterating variable must be defined
    try
    {
        // The value is discarded; the call only checks that the variable exists, since a missing
        // name throws.
        context.getRunner().getParameterStack().getValue(variableName);
    }
    catch (UplException ex)
    {
        throw new UplException(this.location.getLocation() + ": Iterating variable '" + variableName + "' not defined.");
    }

    try
    {
        // The collection is evaluated after the variable check, and a value that cannot become a
        // list is reported without a source location.
        list = UPLList.castToList(collection.evaluate(context));
    }
    catch (UPLValueException ex)
    {    
        throw new UplException("Error creating List for for-each-loop.");
    }

    // An empty list means the body never runs and the variable keeps its earlier value.
    for (int i=0; i < list.getLength(); i++)
    {
        item = list.getValue(i);
        // Nothing restores the variable afterwards, so it still holds the last assigned item when
        // the loop ends.
        context.getRunner().getParameterStack().setValue(variableName, item);
        val = body.evaluate(context);
        checkCancelled(context);
        if (val.isBreakValue())
        {
                // The break flag is cleared so the break does not propagate past this loop.
                val.setBreakValue(false);
                break;
        }
        else if (val.isEmptyReturnValue())
        {
                // The void result is flagged so callers see a return without a value.
                result.setEmptyReturnValue(true);
                break;
        }
        else if (val.isReturnValue())
        {
                result = val;
                break;
        }
    }

    return result;
  }

  public String describe()
  {
	
    return "FOREACH(name:" + variableName.toString() + "/in:" + collection.describe() + "/body:" + body.describe() + ")";
  }
}
