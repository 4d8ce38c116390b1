/*
 * Base for potential breakpoints; subclass constructors set program and getProgram returns it.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.prg.Prg;

public class ProgramHolder
{
    protected Prg program = null;
    
    public ProgramHolder()
    {}
    
    public Prg getProgram()
    {
        return program;
    }
}
