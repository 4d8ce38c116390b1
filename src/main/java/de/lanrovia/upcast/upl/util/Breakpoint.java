/*
 * Declares the base of breakpoint kinds, whose inner task opens a debug dialog for a context and
 * program, then either aborts the run or hands the dialog's result to the runner as its next debug
 * action.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.gui.DebugDialog;
import de.lanrovia.upcast.upl.prg.PassThroughException;
import de.lanrovia.upcast.upl.prg.Prg;

public abstract class Breakpoint {
    class BreakpointDialogTask implements Runnable {
        Context context = null;
        Prg program = null;

        public BreakpointDialogTask(Prg prg, Context context) {
            this.context = context;
            this.program = prg;
        }

        @Override
        public void run() {
            DebugDialog d = new DebugDialog(context.getComponent().getPipeline().getSimpleUiFrame());
            d.attach(context, program);
            d.show();
            // Result 2 ends the run; the checked exception is wrapped in a RuntimeException
            // because run() cannot declare it.
            if (d.getResult() == 2) {
                throw new RuntimeException(new PassThroughException("User pressed the 'terminate' button."));
            }
            context.getRunner().setDebugAction(d.getResult());
        }
    }
}
