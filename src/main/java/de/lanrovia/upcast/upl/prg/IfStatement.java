/*
 * Evaluates a UPL if / else-if / else chain and derives from its branches whether the statement
 * counts as resolved. Builders call setCondition and setThenBranch first, then addElseIf in source
 * order and finally setElseBranch. doEvaluate tests the conditions in that order and evaluates
 * only the first branch whose condition is true.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;

import java.util.Enumeration;
import java.util.Vector;

public class IfStatement extends Prg {

    private Prg condition = null;
    private Prg thenBranch = null;
    /**
     * elseIfConditions and elseIfBodies are parallel lists: the body at index i belongs to the
     * condition at index i, which addElseIf keeps by appending to both.
     */
    private Vector<Prg> elseIfConditions = null;
    private Vector<Prg> elseIfBodies = null;
    private Prg elseBranch = null;

    public IfStatement(Token location) {
        super(location);
        this.condition = null;
        this.thenBranch = null;
        this.elseIfConditions = new Vector<Prg>();
        this.elseIfBodies = new Vector<Prg>();
        this.elseBranch = null;
    }

    public void setCondition(Prg condition) {
        this.condition = condition;
    }

    public void setThenBranch(Prg thenBranch) {
        this.thenBranch = thenBranch;
        // This overwrites resolved instead of combining it, so it must be called before addElseIf
        // and setElseBranch fold their branches in with &=.
        this.resolved = thenBranch.isResolved();
    }

    public void addElseIf(Prg elseIfCondition, Prg elseIfBody) {
        this.elseIfConditions.add(elseIfCondition);
        this.elseIfBodies.add(elseIfBody);
        this.resolved &= elseIfBody.isResolved();
    }

    public void setElseBranch(Prg elseBranch) {
        this.elseBranch = elseBranch;
        if (elseBranch != null) {
            this.resolved &= elseBranch.isResolved();
        } else {
            this.resolved = false;
        }
    }

    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
        return doEvaluate(context);
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException {
        UPLValue value = null;
        UPLValue conditionValue = condition.evaluate(context);
        boolean avoidDefaultValue = false;

        // When the main condition is true, no else-if condition is evaluated at all.
        if (conditionValue.getEffectiveBooleanValue()) {
            value = thenBranch.evaluate(context);
        } else {
            Enumeration eConditions = elseIfConditions.elements();
            Enumeration eBodies = elseIfBodies.elements();
            Prg bodyPrg = null;
            // Conditions are evaluated one at a time, so a later condition's side effects happen
            // only when every earlier one was false.
            while (eConditions.hasMoreElements()) {
                conditionValue = ((Prg) (eConditions.nextElement())).evaluate(context);
                bodyPrg = (Prg) (eBodies.nextElement());
                if (conditionValue.getEffectiveBooleanValue()) {
                    // Marks that an else-if body ran, so neither the else branch nor the default
                    // value replaces its result.
                    avoidDefaultValue = true;
                    value = bodyPrg.evaluate(context);
                    break;
                }
            }
            if (!avoidDefaultValue) {
                if (elseBranch != null) {
                    value = elseBranch.evaluate(context);
                } else {
                    // No condition matched and there is no else: the statement yields a UPLVoid
                    // rather than null.
                    value = new UPLVoid("Default else value for if statement.");
                }
            }
        }

        return (value);
    }

    public String describe() {
        String s = null;

        s = "IFTHENELSE(";
        if (condition != null) {
            s += condition.describe() + ",";
        }
        if (thenBranch != null) {
            s += thenBranch.describe();
        }
        if (elseIfConditions != null) {
            Enumeration eConditions = elseIfConditions.elements();
            Enumeration eBodies = elseIfBodies.elements();
            while (eConditions.hasMoreElements()) {
                s += "/elseif:" + ((Prg) (eConditions.nextElement())).describe() + "," + ((Prg) (eBodies.nextElement())).describe();
            }
        }
        if (elseBranch != null) {
            s += "/else:" + elseBranch.describe();
        }
        s += ")";

        return (s);
    }
}
