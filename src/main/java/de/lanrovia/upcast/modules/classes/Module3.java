package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.UplTreeProcessor;

/**
 * This class is a wrapper for the {@link UplTreeProcessor} class.
 *
 */
public class Module3 extends UplTreeProcessor
{
    /**
     * Creates an object of this class.
     *
     */
    public Module3(Pipeline pipeline)
    {
        // Passes the pipeline straight to the UplTreeProcessor constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module3()
    {
    }
}
