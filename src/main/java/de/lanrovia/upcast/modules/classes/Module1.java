package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.RTFImporter;

/**
 * This class is a wrapper for the {@link RTFImporter} class.
 *
 */
public class Module1 extends RTFImporter
{
    /**
     * Creates an object of this class.
     *
     */
    public Module1(Pipeline pipeline)
    {
        // Passes the pipeline straight to the RTFImporter constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module1()
    {
    }
}
