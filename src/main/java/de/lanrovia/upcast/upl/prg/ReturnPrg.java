/*
 * Evaluates a return expression and checks its type against the integer on top of the context's
 * integer stack, which the error message treats as the expected return type. evaluate pushes the
 * return token onto the context's value stack before the debug step and the evaluation, and pops
 * it after doEvaluate returns. The node counts as constant and resolved from construction onward.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLValue;

public class ReturnPrg extends Prg {
  private Prg expression = null;
  private Token returnLocation = null;

  public ReturnPrg(Prg expression, Token returnLocation) {
    super(returnLocation);
    this.expression = expression;
    this.returnLocation = returnLocation;
    // The flag is set here, and isConstant() below returns true unconditionally.
    this.resolved = true; // always resolved
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  public boolean hasEmptyExpression() {
    // Tests for an EmptyPrg instance; a null expression yields false here, although describe()
    // tolerates null.
    return expression instanceof EmptyPrg;
  }

  @Override
  public UPLValue evaluate(Context input) throws UplException {
    UPLValue returnValue = null;

    // The token is pushed before debugStep, so the debugger sees it on the value stack during this
    // step.
    input.pushValue(returnLocation);
    debugStep(input);

    returnValue = doEvaluate(input);

    input.popValue();
    return returnValue;
  }

  @Override
  protected UPLValue doEvaluate(Context input) throws UplException {
    UPLValue result = expression.evaluate(input);
    // The check is skipped when the expected type is Void or Value, or when the result is
    // UPLNull; any other mismatch between the result type and the expected type fails.
    if (input.peekInteger() != UPLValue.kTYPE_VOID &&
        input.peekInteger() != UPLValue.kTYPE_VALUE &&
        result instanceof UPLNull == false &&
        result.getType() != input.peekInteger()) {
      throw new UplException(
          returnLocation.getLocation()
          + ": Expected type '" + UPLValue.getTypeName(input.peekInteger())
          + "' for return. Got type '" + result.getTypeName()
          + "' instead (value:" + result.getAsUPL() + ").");
    }
    return result;
  }

  @Override
  public String describe() {
    String s = "RETURN(";
    if (expression != null) {
      s += expression.describe();
    }
    s += ")";
    return s;
  }
}
