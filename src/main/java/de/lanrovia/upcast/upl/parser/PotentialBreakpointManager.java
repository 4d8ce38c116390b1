/*
 * Collects candidate breakpoint sites found while parsing, each paired with its Prg, and binds
 * user-defined breakpoints from a BreakpointManager to them. Location candidates are sorted by
 * index, line and column, then merged against the positional breakpoints, which are read in the
 * order the manager returns them. Each positional breakpoint goes to the first candidate that lies
 * strictly after it. Variable candidates are checked against every variable breakpoint by
 * qualified-name pattern, and each match adds an observer to the candidate's program.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.util.BreakpointManager;
import de.lanrovia.upcast.upl.util.PositionalBreakpoint;
import de.lanrovia.upcast.upl.util.VariableBreakpoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class PotentialBreakpointManager
{
    private Vector<PotentialLocationBreakpoint> locationBreakpoints     = null;
    private Vector<PotentialVariableBreakpoint> variableBreakpoints     = null;
    
    public PotentialBreakpointManager()
    {
        locationBreakpoints     = new Vector<PotentialLocationBreakpoint>();
        variableBreakpoints     = new Vector<PotentialVariableBreakpoint>();
    }
    
    public void addLocationBreakpoint(PotentialLocationBreakpoint b)
    {
        locationBreakpoints.add(b);
    }
    
    public void addVariableBreakpoint(PotentialVariableBreakpoint b)
    {
        variableBreakpoints.add(b);
    }
    
    public void sortLocationBreakpoints()
    {
        // Sorting here is what lets matchBreakpoints walk candidates and positionals as a single
        // merge.
        Collections.sort(locationBreakpoints, PotentialLocationBreakpoint.locationOrder);
    }
    
    public void matchBreakpoints(BreakpointManager breakpointManager)
    {
        // The sort is repeated on every call, so candidates added since the last match are still
        // ordered.
        sortLocationBreakpoints();
        
        Iterator<PositionalBreakpoint>  positionals = breakpointManager.getPositionalBreakpoints().iterator();
        PositionalBreakpoint            positional = null;
        if (positionals.hasNext())
            positional = positionals.next();
        
        PotentialLocationBreakpoint     candidate = null;
        Iterator<PotentialLocationBreakpoint>   candidates = locationBreakpoints.iterator();
        // Ends when either list runs out; positional breakpoints left over after the last
        // candidate are attached to no program.
        while(candidates.hasNext() && positional != null)
        {
            candidate = candidates.next();
            // Every positional breakpoint that this location lies after is added to this program,
            // and several can go to one program.
            while(positional != null && candidate.isAfter(positional))
            {
                // The inner loop stops at the first positional this candidate is not after, so
                // giving each positional to the nearest later candidate needs the positionals to
                // come in ascending location order.
                candidate.getProgram().addInterceptor(positional);
                if(positionals.hasNext())
                    positional = positionals.next();
                else
                    positional = null;
            }
        }
        
        VariableBreakpoint              variableBreakpoint = null;
        Iterator<VariableBreakpoint>    definedVariableBreakpoints = null;
        // Every candidate is tested against every defined variable breakpoint, so one program can
        // gain several observers and one breakpoint can reach several programs.
        for (PotentialVariableBreakpoint p : variableBreakpoints)
        {
            // A fresh iterator is needed per candidate because the previous one is exhausted.
            definedVariableBreakpoints = breakpointManager.getVariableBreakpoints().iterator();
            while(definedVariableBreakpoints.hasNext())
            {
                variableBreakpoint = definedVariableBreakpoints.next();
                if (p.matches(variableBreakpoint))
                {
                    p.getProgram().addObserver(variableBreakpoint);
                }
            }
        }
    }
    
    public String toString()
    {
        StringBuffer out = new StringBuffer();
        out.append("PotentialBreakpointManager(");
        for (PotentialLocationBreakpoint b : locationBreakpoints)
        {
            out.append(b.toString());
        }
        out.append(")");
        return out.toString();
    }
    
}
