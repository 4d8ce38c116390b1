package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.GrouperModule;

/**
 * This class is a wrapper for the {@link GrouperModule} class.
 *
 */
public class Module2 extends GrouperModule
{
    /**
     * Creates an object of this class.
     *
     */
    public Module2(Pipeline pipeline)
    {
        // Passes the pipeline straight to the GrouperModule constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module2()
    {
    }
}
