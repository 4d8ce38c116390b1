package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.XSLTProcessor;

/**
 * This class is a wrapper for the {@link XSLTProcessor} class.
 *
 */
public class Module8 extends XSLTProcessor
{
    /**
     * Creates an object of this class.
     *
     */
    public Module8(Pipeline pipeline)
    {
        // Passes the pipeline straight to the XSLTProcessor constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module8()
    {
    }
}
