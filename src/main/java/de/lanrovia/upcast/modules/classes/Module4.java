package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.UplCodeProcessor;

/**
 * This class is a wrapper for the {@link UplCodeProcessor} class.
 *
 */
public class Module4 extends UplCodeProcessor
{
    /**
     * Creates an object of this class.
     *
     */
    public Module4(Pipeline pipeline)
    {
        // Passes the pipeline straight to the UplCodeProcessor constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module4()
    {
    }
}
