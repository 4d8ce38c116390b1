package de.lanrovia.upcast.upl.util;

import java.util.Vector;

/**
 * Manages lists of breakpoints.
 */
public class BreakpointManager {
// variables
    /** maintains the list of positional breakpoints */
    private Vector<PositionalBreakpoint> positionalBreakpoints = new Vector<PositionalBreakpoint>();

    /** maintains the list of variable breakpoints */
    private Vector<VariableBreakpoint> variableBreakpoints = new Vector<VariableBreakpoint>();

// methods
    public Vector<PositionalBreakpoint> getPositionalBreakpoints() {
        // Returns the live vector, so callers' changes alter the managed list directly.
        return positionalBreakpoints;
    }

    public Vector<VariableBreakpoint> getVariableBreakpoints() {
        return variableBreakpoints;
    }

    /**
     * Adds the specified positional breakpoint to the list.
     */
    public void addPositionalBreakpoint(PositionalBreakpoint b) {
        positionalBreakpoints.add(b);
    }

    /**
     * Adds the specified variable breakpoint to the list.
     */
    public void addVariableBreakpoint(VariableBreakpoint b) {
        variableBreakpoints.add(b);
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("DefinedBreakpointManager(");
        // Only positional breakpoints are listed; variable breakpoints never appear in this
        // string.
        for (PositionalBreakpoint b : positionalBreakpoints) {
            s.append(b.toString());
        }
        s.append(")");
        return s.toString();
    }
}
