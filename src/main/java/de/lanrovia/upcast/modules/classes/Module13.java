package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.PipelineVariablesModule;

/**
 * This class is a wrapper for the {@link PipelineVariablesModule} class.
 *
 */
public class Module13 extends PipelineVariablesModule
{
    /**
     * Creates an object of this class.
     *
     */
    public Module13(Pipeline pipeline)
    {
        // Passes the pipeline straight to the PipelineVariablesModule constructor; this class adds
        // no behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module13()
    {
    }
}
