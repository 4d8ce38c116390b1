package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.SectionerModule;

/**
 * This class is a wrapper for the {@link SectionerModule} class.
 *
 */
public class Module6 extends SectionerModule
{
    /**
     * Creates an object of this class.
     *
     */
    public Module6(Pipeline pipeline)
    {
        // Passes the pipeline straight to the SectionerModule constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module6()
    {
    }
}
