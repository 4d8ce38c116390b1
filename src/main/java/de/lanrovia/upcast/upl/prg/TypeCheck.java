/*
 * Evaluates an instance-of test: the operand is evaluated, and the result is a UPLBool telling
 * whether its value fits the type id fixed at construction.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;

public class TypeCheck extends Prg {

    private Token location = null;
    private Prg operand = null;
    private int typeId = UPLValue.kTYPE_UNKNOWN;

    public TypeCheck(Token location, Prg operand, int typeId) {
        super(operand.getLocation());
        this.location = location;
        this.operand = operand;
        this.typeId = typeId;
    }

    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
        return doEvaluate(context);
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException {
        UPLValue operandValue = operand.evaluate(context);

        // Any distance of 0 or more counts as true and a negative one as false; FunctionDef uses
        // the same test for return-type compatibility.
        return new UPLBool(UPLValue.getInstanceofDistance(operandValue, typeId) >= 0);
    }

    public String describe() {
        return "INSTANCEOF(" + operand.describe() + "," + UPLValue.getTypeName(typeId) + ")";
    }
}
