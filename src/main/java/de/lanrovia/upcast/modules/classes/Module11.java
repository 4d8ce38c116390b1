package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.CssExporter;

/**
 * This class is a wrapper for the {@link CssExporter} class.
 *
 */
public class Module11 extends CssExporter
{
    /**
     * Creates an object of this class.
     *
     */
    public Module11(Pipeline pipeline)
    {
        // Passes the pipeline straight to the CssExporter constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module11()
    {
    }
}
