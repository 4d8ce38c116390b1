/*
 * Reads and writes one variable described by a Symbol2 symbol. Reading checks realm-namespace
 * names first, which are fetched from the context's variable table. Otherwise it picks the storage
 * by the symbol's storage type: the runner's parameter stack for LOCAL, and the context's stored
 * variables for any other type. Writing refuses a second assignment to a final variable, coerces
 * the value to the symbol's declared type and stores it the same way.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.common.Constants;
import de.lanrovia.upcast.upl.parser.Symbol2;
import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

public class VariableReference extends Prg {

    private Symbol2 variableRef;
    private Token location = null;

    public VariableReference(Symbol2 variableRef, Token location) {
        super(location);
        this.variableRef = variableRef;
        this.location = location;
    }

    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
        return doEvaluate(context);
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException {
        UPLValue value = null;

        try {
            // Realm names are recognised by their namespace URI being listed in
            // Constants.kVarRealmNamespaceNames; an unset realm variable shows up as a null
            // result.
            if ((variableRef.getName().getNamespaceUri() != null)
                    && (Constants.kVarRealmNamespaceNames.contains(variableRef.getName().getNamespaceUri()))) {
                value = context.getVariableValue(variableRef.getName());
                if (value == null) {
                    throw new UplException("The realm variable '" + variableRef.getName().toString() + "' has not yet a value.");
                }
            } else {
                switch (variableRef.getStorageType()) {
                    case LOCAL:
                        value = context.getRunner().getParameterStack().getValue(variableRef.getName());
                        break;
                    default:
                        value = context.getStoredVariableValue(variableRef.getStorageType(), variableRef.getName());
                        break;
                }

                // Outside realms, an unset variable is a value whose isValid is false, not null.
                if (value.isValid() == false) {
                    throw new UplException("The parameter/variable '" + variableRef.getName().toString() + "' has not yet a value.");
                }
            }

            return (value);
        } catch (UplException ex) {
            // Every UplException from this method, including the two thrown above, is rewrapped
            // with this reference's location prefix.
            throw new UplException(location.getLocation() + ": " + ex.toString());
        }
    }


    /**
     * Assigns a value to the referenced variable, coerced to its declared type.
     *
     * @return the value actually stored
     */
    public UPLValue assignValue(Context context, UPLValue value) throws UplException {
        // For a final variable, the current value is read from the same storage used below. A
        // valid value means it was already assigned, so the new assignment fails. This check sits
        // outside the try, so its message has no location prefix.
        if (variableRef.isFinal()) {
            UPLValue currentValue = null;
            switch (variableRef.getStorageType()) {
                case LOCAL:
                    currentValue = context.getRunner().getParameterStack().getValue(variableRef.getName());
                    break;
                default:
                    currentValue = context.getStoredVariableValue(variableRef.getStorageType(), variableRef.getName());
                    break;
            }
            if (currentValue.isValid()) {
                throw new UplException("The parameter/variable '" + variableRef.getName().toString() + "' is final and may be set only once.");
            }
        }

        try {
            // Coercion to the declared type happens before storing, so a failed coercion leaves
            // the stored value unchanged.
            UPLValue newValue = UPLValue.coerceToType(variableRef.getType(), variableRef.getName(), value);
            switch (variableRef.getStorageType()) {
                case LOCAL:
                    context.getRunner().getParameterStack().setValue(variableRef.getName(), newValue);
                    break;
                default:
                    context.setStoredVariableValue(variableRef.getStorageType(), variableRef.getName(), variableRef.getType(), newValue);
                    break;
            }
            // Returns the coerced value rather than the argument, so callers see what was actually
            // stored.
            return newValue;
        } catch (UplException ex) {
            throw new UplException(location.getLocation() + ": " + ex.toString());
        }
    }

    public String describe() {
        String s = null;

        s = "";
        s += "PARAMETER(" + variableRef.getName().toString();
        s += ")";

        return (s);
    }
}
