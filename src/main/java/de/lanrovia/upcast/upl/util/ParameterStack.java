package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Represents a more or less standard stack implementation that holds parameter
 * frames for UPL methods.
 */
public class ParameterStack {
// variables
    /** the runner that contains this stack */
    private UPLRunner runner = null;

    /** the stack of parameters (Parameters) */
    private Stack<Parameters> frames = null;

    /**
     * Each parameter frame is bound to the scope depth at which it was pushed.
     * Only frames bound to the current depth or to depth 0 are visible when
     * looking up parameters.
     */
    private int depth = 0;
    /**
     * Runs parallel to frames: entry i is the scope depth that was current when frame i was
     * pushed, so push and pop must always touch both.
     */
    private Stack<Integer> depths = null;

// constructors
    public ParameterStack(UPLRunner runner) {
        this.runner = runner;
        frames = new Stack<Parameters>();
        depths = new Stack<Integer>();
    }

// methods
    /**
     * Pushes a new parameters onto the stack. The calling context defines the
     * current depth.
     */
    public void push(Parameters parameters) {
        frames.push(parameters);
        // The frame records the depth that is current when it is pushed; calling enterScope after
        // the push does not change what was recorded.
        depths.push(new Integer(depth));

        if (getRunner() != null) getRunner().onFramePushed(frames.size());
    }

    /** Removes the topmost parameters from the stack. */
    public void pop() {
        frames.pop();
        depths.pop();

        if (getRunner() != null) getRunner().onFramePopped(frames.size());
    }

    /** Must be called when the control enters a new scope. */
    public void enterScope() {
        // There is no lower bound here, so enter and exit calls must stay balanced or lookups will
        // search the wrong frames.
        ++depth;
    }

    /** Must be called when the control leaves a new scope. */
    public void exitScope() {
        --depth;
    }

    /**
     * Returns a map of all local values and their names from the bottom frame
     * of the parameter stack.
     */
    public Map<QualifiedName, UPLValue> getLocalValues() {
        Map<QualifiedName, UPLValue> result = new HashMap<QualifiedName, UPLValue>();

        // Only the bottom frame is read, so an empty stack throws; locals defined in higher frames
        // are not included.
        for (Map.Entry<QualifiedName, Parameter> entry : frames.get(0).getParameters().entrySet()) {
            if (entry.getValue().getStorageType() == VariableDefinition.StorageType.LOCAL) {
                result.put(entry.getKey(), entry.getValue().getValue());
            }
        }

        return result;
    }

    /**
     * Searches the stack for a parameter frame with defined parameter p. Returns the
     * parameter p or throws an error in case p is not defined in a frame bound to
     * the current depth or to depth 0.
     */
    private Parameter findParameter(QualifiedName p) throws UplException {
        Parameters curframe = null;
        // The search runs from top to bottom, so the nearest visible frame wins, and frames at
        // other non-zero depths are skipped even when they define p.
        for (int i = frames.size() - 1; i >= 0; i--) {
            int d = (depths.elementAt(i)).intValue();
            if (d == depth || d == 0) {
                curframe = frames.elementAt(i);
                if (curframe.contains(p)) {
                    return curframe.get(p);
                }
            }
        }
        throw new UplException("Parameter/variable '" + p.toString() + "' not defined.");
    }

    /** Returns the storage type the given parameter p is currently in. */
    public VariableDefinition.StorageType getStorageType(QualifiedName p) throws UplException {
        return findParameter(p).getStorageType();
    }

    /**
     * Searches the stack for a parameter frame with defined parameter p. Return the
     * value for p or throw an error in case p is not defined, or the frame to which
     * p is matching is not bound the current depth.
     */
    public UPLValue getValue(QualifiedName p) throws UplException {
        return findParameter(p).getValue();
    }

    public int getType(QualifiedName p) throws UplException {
        return findParameter(p).getType();
    }

    /**
     * Searches the stack for a parameter frame with defined parameter p and assigns
     * the value to p there. Throws an error in case p is not defined, or the frame
     * to which p is matching is not bound the current depth.
     */
    public UPLValue setValue(QualifiedName p, UPLValue value) throws UplException {
        Parameters currentframe = null;
        for (int i = frames.size() - 1; i >= 0; i--) {
            int d = (depths.elementAt(i)).intValue();
            // Uses the same visibility rule as findParameter, so get and set always resolve to the
            // same frame.
            if (d == depth || d == 0) {
                currentframe = frames.elementAt(i);
                if (currentframe.contains(p)) {
                    return currentframe.assign(p, value);
                }
            }
        }
        throw new UplException("Parameter/variable '" + p.toString() + "' not defined.");
    }

    private UPLRunner getRunner() {
        return runner;
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        Parameters currentframe = null;
        s.append("ParameterStack(");
        for (int i = frames.size() - 1; i >= 0; i--) {
            int d = (depths.elementAt(i)).intValue();
            if (d == depth || d == 0) {
                currentframe = frames.elementAt(i);
                s.append("\n parameters[" + i + "]:" + currentframe.toString());
            }
        }
        s.append("\n)");
        return s.toString();
    }
}
