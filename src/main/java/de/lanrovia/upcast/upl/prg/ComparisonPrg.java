/*
 * Compares two operand programs with one of six relational operators and wraps the outcome in a
 * UPLBool. Evaluation runs the left operand, then the right, then calls compareTo on the left
 * value with an operator code, and tests only the sign of the integer it returns. A
 * UPLValueException from compareTo becomes a UplException prefixed with the operator token's
 * location, while the node's own location comes from the left operand.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

public class ComparisonPrg extends Prg {
  private Token operatorLocation = null;
  /**
   * Codes 2 to 7 map to EQ, NEQ, LT, GT, LTEQ and GTEQ, as describe() shows; any other code makes
   * doEvaluate return null and gives describe() no name prefix.
   */
  private int operator = 1;
  private Prg left = null;
  private Prg right = null;

  public ComparisonPrg(Token operatorLocation, int operator, Prg left, Prg right) {
    // The node location comes from the left operand, while operatorLocation is only used to prefix
    // comparison error messages.
    super(left.getLocation());
    this.operatorLocation = operatorLocation;
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  @Override
  public UPLValue evaluate(Context context) throws UplException {
    debugStep(context);
    return doEvaluate(context);
  }

  @Override
  protected UPLValue doEvaluate(Context context) throws UplException {
    UPLValue value1 = null;
    UPLValue value2 = null;

    // Both operands are always evaluated, left first, before any comparison, so the side effects
    // of both happen even when compareTo then throws.
    value1 = left.evaluate(context);
    value2 = right.evaluate(context);

    try {
      switch (operator) {
        case 2:
          return new UPLBool(value1.compareTo(2, value2) == 0);

        case 3:
          return new UPLBool(value1.compareTo(3, value2) != 0);

        case 4:
          return new UPLBool(value1.compareTo(4, value2) < 0);

        case 5:
          return new UPLBool(value1.compareTo(5, value2) > 0);

        case 6:
          // Less-or-equal is built from two calls: equality (code 2), and only if that is nonzero,
          // less-than (code 4); GTEQ below uses the same pattern with code 5.
          return new UPLBool(value1.compareTo(2, value2) == 0 || value1.compareTo(4, value2) < 0);

        case 7:
          return new UPLBool(value1.compareTo(2, value2) == 0 || value1.compareTo(5, value2) > 0);

        default:
          return null;
      }
    } catch (UPLValueException e) {
      throw new UplException(operatorLocation.getLocation() + ": " + e.toString());
    }
  }

  @Override
  public String describe() {
    String s = "";
    switch (operator) {
      case 2:
        s += "EQ";
        break;
      case 3:
        s += "NEQ";
        break;
      case 4:
        s += "LT";
        break;
      case 5:
        s += "GT";
        break;
      case 6:
        s += "LTEQ";
        break;
      case 7:
        s += "GTEQ";
        break;
    }
    // For example, LT with operands a and b describes as "LT(a,b)".
    s += "(";
    s += left.describe() + ",";
    s += right.describe() + ")";
    return s;
  }
}
