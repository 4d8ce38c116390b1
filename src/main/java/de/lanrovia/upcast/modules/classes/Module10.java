package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.ValidatorModule;

/**
 * This class is a wrapper for the {@link ValidatorModule} class.
 *
 */
public class Module10 extends ValidatorModule
{
    /**
     * Creates an object of this class.
     *
     */
    public Module10(Pipeline pipeline)
    {
        // Passes the pipeline straight to the ValidatorModule constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module10()
    {
    }
}
