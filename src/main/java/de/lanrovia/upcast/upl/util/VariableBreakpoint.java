/*
 * Holds a breakpoint tied to a variable name, which is turned into a qualified name through its
 * namespace manager only when asked. Triggering it blocks until the inherited dialog task has
 * finished on the Swing event thread.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * A breakpoint bound to a variable.
 */
public class VariableBreakpoint extends Breakpoint {
// variables
    /** the variable name */
    String variableName = null;
    NamespaceManager namespaces = null;

// constructors
    public VariableBreakpoint(String variableName, NamespaceManager namespaces) {
        this.variableName = variableName;
        this.namespaces = namespaces;
    }

// methods
    public boolean triggerBreak(Context c, Prg prg) throws UplException {
        try {
            // invokeAndWait blocks the caller until the dialog closes; anything thrown inside run
            // arrives wrapped in InvocationTargetException.
            SwingUtilities.invokeAndWait(new BreakpointDialogTask(prg, c));
        } catch (InvocationTargetException e) {
            // unwrap a UPL exception raised inside the dialog task
            if (e.getTargetException().getCause() instanceof UplException) throw (UplException)e.getTargetException().getCause();
        } catch (Exception e) {
            // Other failures, such as an interrupt while waiting, are rethrown only when their
            // cause is a UplException; otherwise control falls through and returns true.
            if (e.getCause() instanceof UplException) throw (UplException)e.getCause();
        }
        return true;
    }

    public QualifiedName getQualifiedName() {
        // A new QualifiedName is built on every call.
        return new QualifiedName(namespaces, variableName);
    }

    @Override
    public String toString() {
        return "DefinedVariableBreakpoint("+variableName+")";
    }
}
