/*
 * Evaluates a UPL logical or of two sub-expressions to a UPLBool built from their effective
 * boolean values. The evaluation type fixed at construction decides whether the right operand is
 * skipped once the left one is true, or always evaluated. Any other type fails only at evaluation
 * time, and value errors are reported at the operator token.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

public class OrOperation extends Prg {

    private Token location = null;
    private Prg left = null;
    private Prg right = null;
    /**
     * Expected to be 1 or 2; other values are accepted by the constructor and rejected only when
     * the node is evaluated.
     */
    private int evaluationType;

    public OrOperation(Token location, int evaluationType, Prg left, Prg right) {
        super(left.getLocation());
        this.location = location;
        this.evaluationType = evaluationType;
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
        UPLValue operandLeftValue = null;
        UPLValue operandRightValue = null;

        try {
            // evaluation type 1 is lazy, 2 evaluates both operands
            if (this.evaluationType == 1) {
                operandLeftValue = left.evaluate(context);
                // Example: for 'true or f()', f() is never evaluated and the result is true.
                if (operandLeftValue.getEffectiveBooleanValue()) {
                    value = new UPLBool(true);
                } else {
                    operandRightValue = right.evaluate(context);
                    value = new UPLBool(operandRightValue.getEffectiveBooleanValue());
                }
            } else if (this.evaluationType == 2) {
                operandLeftValue = left.evaluate(context);
                operandRightValue = right.evaluate(context);
                // Both sides always run, and the non-short-circuit | combines their booleans.
                value = new UPLBool(operandLeftValue.getEffectiveBooleanValue() | operandRightValue.getEffectiveBooleanValue());
            } else {
                // Thrown as a UPLValueException so that the catch below adds the operator
                // location.
                throw new UPLValueException("internal error: no evaluation type for or-expression set");
            }
        } catch (UPLValueException e) {
            throw new UplException(location.getLocation() + ": " + e.toString());
        }
        return value;
    }

    public String describe() {
        return "OR(" + left.describe() + "," + right.describe() + ")";
    }
}
