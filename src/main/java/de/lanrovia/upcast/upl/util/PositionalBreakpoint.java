package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.parser.SourceLocation;
import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.prg.UplException;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Defines a class for positional UPL.core breakpoints.
 */
public class PositionalBreakpoint extends Breakpoint {
// variables
    /** defines the breakpoint source file line */
    private int line;

    /** defines the breakpoint source file column */
    private int column;

    /** the location of the breakpoint */
    SourceLocation target = null;

    /** the index of the breakpoint */
    int index;

// constructors
    /** Constructs an empty breakpoint. */
    public PositionalBreakpoint() {}

    /**
     * Constructs a new breakpoint with the specified line and column.
     */
    public PositionalBreakpoint(int line, int column, SourceLocation target, int index) {
        this.line = line;
        this.column = column;
        this.target = target;
        this.index = index;
    }

// methods
    /**
     * Returns the index of the breakpoint.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the line of the breakpoint.
     */
    public int getLine() {
        return line;
    }

    /**
     * Returns the column of the breakpoint.
     */
    public int getColumn() {
        return column;
    }

    /**
     * Displays a debugging dialog and returns.
     * @exception   UplException
     *              if the dialog task raised one.
     */
    public boolean triggerBreak(Context c, Prg prg) throws UplException {
        try {
            // Blocks until the dialog task has finished on the event thread, so execution stays
            // paused while the dialog is open.
            SwingUtilities.invokeAndWait(new BreakpointDialogTask(prg, c));
        } catch (InvocationTargetException e) {
            // unwrap a UPL exception raised inside the dialog task
            if (e.getTargetException().getCause() instanceof UplException) throw (UplException)e.getTargetException().getCause();
        } catch (Exception e) {
            // Other failures, such as an interruption, are swallowed unless they carry a UPL
            // exception, and the method still returns true.
            if (e.getCause() instanceof UplException) throw (UplException)e.getCause();
        }
        return true;
    }

    @Override
    public String toString() {
        return "DefinedPositionalBreakpoint(i:"+index+",l:"+line+",c:"+column+")";
    }
}
