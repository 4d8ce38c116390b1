package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.ExternalPipelineModule;

/**
 * This class is a wrapper for the {@link ExternalPipelineModule} class.
 *
 */
public class Module15 extends ExternalPipelineModule
{
    /**
     * Creates an object of this class.
     *
     */
    public Module15(Pipeline pipeline)
    {
        // Passes the pipeline straight to the ExternalPipelineModule constructor; this class adds
        // no behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module15()
    {
    }
}
