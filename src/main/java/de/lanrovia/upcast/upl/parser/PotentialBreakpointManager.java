package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.util.BreakpointManager;
import de.lanrovia.upcast.upl.util.PositionalBreakpoint;
import de.lanrovia.upcast.upl.util.VariableBreakpoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * Collects breakpoint positions and variable names seen while parsing, then binds them to the
 * breakpoints a BreakpointManager holds.
 */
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
        Collections.sort(locationBreakpoints, PotentialLocationBreakpoint.locationOrder);
    }
    
    /**
     * Location matching is a single merge pass, so it assumes the manager's positional breakpoints
     * come in the same order that sortLocationBreakpoints gives these entries.
     */
    public void matchBreakpoints(BreakpointManager bpmgr)
    {
        // Sorting first is required by the merge below; unsorted input would attach breakpoints to
        // the wrong program.
        sortLocationBreakpoints();
        
        Iterator<PositionalBreakpoint>  i1 = bpmgr.getPositionalBreakpoints().iterator();
        PositionalBreakpoint            p1 = null;
        if (i1.hasNext())
            p1 = (PositionalBreakpoint) i1.next();
        
        PotentialLocationBreakpoint     b1 = null;
        Iterator<PotentialLocationBreakpoint>   i2 = locationBreakpoints.iterator();
        // The loop stops once every positional breakpoint has been handed out; the remaining
        // potential locations get none.
        while(i2.hasNext() && p1 != null)
        {
            b1 = (PotentialLocationBreakpoint) i2.next();
            // Every positional breakpoint that this location lies after is added to this program,
            // and several can go to one program.
            while(p1 != null && b1.isAfter(p1))
            {
                b1.getProgram().addInterceptor(p1);
                if(i1.hasNext())
                    p1 = (PositionalBreakpoint) i1.next();
                else
                    p1 = null;
            }
        }
        
        VariableBreakpoint              b2 = null;
        Iterator<VariableBreakpoint>    i3 = null;
        // Variable matching is a full cross product, so one variable breakpoint can be observed by
        // many programs and one program can observe many.
        for (PotentialVariableBreakpoint p : variableBreakpoints)
        {
            i3 = bpmgr.getVariableBreakpoints().iterator();
            while(i3.hasNext())
            {
                b2 = (VariableBreakpoint) i3.next();
                if (p.matches(b2))
                {
                    p.getProgram().addObserver(b2);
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
