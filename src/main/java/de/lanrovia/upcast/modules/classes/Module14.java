package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.XMLImporter;

/**
 * This class is a wrapper for the {@link XMLImporter} class.
 *
 */
public class Module14 extends XMLImporter
{
    /**
     * Creates an object of this class.
     *
     */
    public Module14(Pipeline pipeline)
    {
        // Passes the pipeline straight to the XMLImporter constructor; this class adds no
        // behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module14()
    {
    }
}
