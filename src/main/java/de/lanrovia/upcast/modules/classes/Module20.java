package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.RTFExporter;

/**
 * This class is a wrapper for the {@link RTFExporter} class.
 *
 */
public class Module20 extends RTFExporter
{
    /**
     * Creates an object of this class.
     *
     */
    public Module20(Pipeline pipeline)
    {
        // Passes the pipeline straight to the RTFExporter constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module20()
    {
    }
}
