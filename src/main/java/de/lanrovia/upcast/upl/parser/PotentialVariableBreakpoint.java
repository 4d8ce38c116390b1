/*
 * Pairs a qualified variable name with the Prg that owns it, so variable breakpoints matching that
 * name can be attached as observers.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.util.VariableBreakpoint;
import de.lanrovia.upcast.util.namespace.QualifiedName;

public class PotentialVariableBreakpoint extends ProgramHolder
{
    private QualifiedName name = null;
    
    public PotentialVariableBreakpoint(QualifiedName qn, Prg p)
    {
        this.name     = qn;
        this.program  = p;
    }
    
    public boolean matches(VariableBreakpoint b)
    {
        // The name held here is the receiver of matchesPattern and the breakpoint's name is the
        // argument.
        if (this.name.matchesPattern(b.getQualifiedName()))
            return true;
        else
            return false;
    }
    
    public String toString()
    {
        return "PotentialVariableBreakpoint(" + this.name + ")";
    }
  
}
