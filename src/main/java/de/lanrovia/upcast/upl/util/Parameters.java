package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a set of parameters for a single frame (for example a method or
 * handler).
 */
public class Parameters {
// variables
    /** the owner to whom this parameter belongs */
    private String ownerName;

    /** Represents the parameters defined in the current frame. */
    private HashMap<QualifiedName, Parameter> parameters = null;

// constructors
    public Parameters(String ownerName) {
        this.ownerName = ownerName;
        parameters = new HashMap<QualifiedName, Parameter>();
    }

// methods
    public HashMap<QualifiedName, Parameter> getParameters() {
        // Returns the live map, so callers can change the frame contents without going through
        // define.
        return parameters;
    }

    /**
     * Checks, if the name of the given parameter is already defined in this frame.
     */
    public boolean contains(QualifiedName name) {
        return parameters.containsKey(name);
    }

    /**
     * Returns the parameter with the given name.
     * Generates a UPL exception if it is not defined.
     */
    public Parameter get(QualifiedName name) throws UplException {
        Parameter parameter = null;

        if (contains(name)) {
            parameter = parameters.get(name);
        } else {
            throw new UplException("Parameter/variable '" + name.toString() + "' not defined.");
        }
        return parameter;
    }

    /**
     * Defines the name p as a parameter in this frame. Generates a UPL
     * exception if p is already defined.
     */
    public void define(QualifiedName p, VariableDefinition.StorageType storageType, int type) throws UplException {
        if (contains(p)) {
            throw new UplException("Parameter/variable '" + p.getExpandedName() + "' is already initialized.");
        }
        // Every new parameter starts with its type's default value, marked invalid; an unsupported
        // type throws, and nothing is put in the map.
        UPLValue value = Parameter.createDefaultValue(type, false);
        parameters.put(p, new Parameter(p, storageType, type, value));
    }

    /**
     * assigns the named parameter with the UPL value specified. Raises an UPL
     * exception if the parameter cannot be found in this frame.
     */
    public UPLValue assign(QualifiedName p, UPLValue newvalue) throws UplException {
        Parameter parameter = null;
        if (contains(p)) {
            parameter = parameters.get(p);
            // setValue may reject the value because of its type; the exception then leaves the old
            // value in place.
            parameter.setValue(newvalue);
        } else {
            throw new UplException("Parameter/variable '" + p.toString() + "' not defined.");
        }
        // Returns the value as it was passed in, not the converted one that may have been stored,
        // for example after a cast to a color.
        return newvalue;
    }

    /**
     * Returns a string representation of the content of the parameter stack frame.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<QualifiedName, Parameter> entry : parameters.entrySet()) {
            s.append("\n      " + entry.getValue());
        }
        return "Parameters(for:" + ownerName + ":" + s.toString() + ")";
    }
}
