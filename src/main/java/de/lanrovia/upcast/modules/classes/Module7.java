package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.CommandlineProcessor;

/**
 * This class is a wrapper for the {@link CommandlineProcessor} class.
 *
 */
public class Module7 extends CommandlineProcessor
{
    /**
     * Creates an object of this class.
     *
     */
    public Module7(Pipeline pipeline)
    {
        // Passes the pipeline straight to the CommandlineProcessor constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module7()
    {
    }
}
