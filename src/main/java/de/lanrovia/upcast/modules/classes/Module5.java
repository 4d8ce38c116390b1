package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.XMLExporter;

/**
 * This class is a wrapper for the {@link XMLExporter} class.
 *
 */
public class Module5 extends XMLExporter
{
    /**
     * Creates an object of this class.
     *
     */
    public Module5(Pipeline pipeline)
    {
        // Passes the pipeline straight to the XMLExporter constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module5()
    {
    }
}
