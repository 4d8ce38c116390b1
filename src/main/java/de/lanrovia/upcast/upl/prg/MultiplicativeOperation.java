/*
 * Evaluates a UPL multiplication, division or modulo node over two sub-expressions. Both operands
 * are evaluated, left first, before any check. A null operand is rejected with the location of the
 * offending side. Otherwise the arithmetic is delegated to the left value's times, div or mod, and
 * any UPLValueException it throws is reported at the operator token.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

public class MultiplicativeOperation extends Prg {

    private Token location = null;
    private int operator = 0;
    private Prg left = null;
    private Prg right = null;

    public MultiplicativeOperation(Token location, int operator, Prg left, Prg right) {
        // The node's base location comes from the left operand, while location holds the operator
        // token used in error messages.
        super(left.getLocation());
        this.location = location;
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
        return doEvaluate(context);
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException {
        UPLValue value = null;

        UPLValue operandLeftValue = left.evaluate(context);
        UPLValue operandRightValue = right.evaluate(context);

        // Nulls are rejected here, so times, div and mod never receive a null-typed operand.
        // Example: 3 * null is reported at the right operand's location, and null * null at the
        // operator.
        if (operandLeftValue.getType() == UPLValue.kTYPE_NULL || operandRightValue.getType() == UPLValue.kTYPE_NULL) {
            if (operandLeftValue.getType() == UPLValue.kTYPE_NULL & operandRightValue.getType() == UPLValue.kTYPE_NULL) {
                throw new UplException(location.getLocation() + ": Both operands for operator are null.");
            } else if (operandLeftValue.getType() == UPLValue.kTYPE_NULL) {
                throw new UplException(left.getLocation().getLocation() + ": Operand for operator is null.");
            } else {
                throw new UplException(right.getLocation().getLocation() + ": Operand for operator is null.");
            }

        } else {
            try {
                // operator 1 is times, 2 is div, anything else is mod
                if (operator == 1) {
                    value = operandLeftValue.times(operandRightValue);
                } else if (operator == 2) {
                    value = operandLeftValue.div(operandRightValue);
                } else {
                    value = operandLeftValue.mod(operandRightValue);
                }
            } catch (UPLValueException e) {
                // The value exception's text is kept and prefixed with the operator token's
                // location.
                throw new UplException(location.getLocation() + ": " + e.toString());
            }
        }

        return value;
    }

    public String describe() {
        String s = null;

        s = "";
        if (operator == 1) {
            s += "TIMES";
        } else if (operator == 2) {
            s += "DIV";
        } else {
            s += "MOD";
        }

        s += "(" + left.describe() + ",";
        s += right.describe() + ")";

        return s;
    }
}
