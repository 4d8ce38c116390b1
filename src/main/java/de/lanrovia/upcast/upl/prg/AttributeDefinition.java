/*
 * Represents a typed attribute declaration in a parsed UPL program and computes its starting
 * value. Evaluation yields the result of the initial-value expression when one was given,
 * otherwise the default value that Parameter.createDefaultValue builds for the declared type id.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.Parameter;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

public class AttributeDefinition extends BasePrg {

    protected Token location = null;
    protected QualifiedName qualifiedName = null;
    protected int typeId = UPLValue.kTYPE_UNKNOWN;
	protected Prg initialValue = null;

    /**
     * baseLocation goes to the superclass, while location is kept separately and returned by
     * getSourceLocation; initialValue may be null.
     */
    public AttributeDefinition(Token baseLocation, Token location, QualifiedName qualifiedName, int typeId, Prg initialValue) {
        super(baseLocation);

        this.location = location;
        this.qualifiedName = qualifiedName;
        this.typeId = typeId;
	    this.initialValue = initialValue;
    }


    public Token getSourceLocation() {
        return (location);
    }

    public QualifiedName getQualifiedName() {
        return (qualifiedName);
    }

    public int getTypeId() {
        return (typeId);
    }

    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
        return doEvaluate(context);
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException {
	    UPLValue value = null;
	    // The initializer is evaluated anew on every call, so its side effects repeat; without
	    // one, a fresh default is built from typeId each time.
	    if (this.initialValue != null) {
		    value = this.initialValue.evaluate(context);
	    } else {
		    value = Parameter.createDefaultValue(typeId, false);
	    }
	    return value;
    }


    public String describe() {
        String s = null;

        s = "PARAMETERDEF(";
        s += "qualifiedName:'" + qualifiedName + "'";
        s += ", type:'" + UPLValue.getTypeName(typeId) + "'";
	    s += ", initialValue:'" + initialValue + "'";
        s += ")";

        return (s);
    }
}
