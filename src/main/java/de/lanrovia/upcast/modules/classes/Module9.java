package de.lanrovia.upcast.modules.classes;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.UnicodeTranslationModule;

/**
 * This class is a wrapper for the {@link UnicodeTranslationModule} class.
 *
 */
public class Module9 extends UnicodeTranslationModule
{
    /**
     * Creates an object of this class.
     *
     */
    public Module9(Pipeline pipeline)
    {
        // Passes the pipeline straight to the UnicodeTranslationModule constructor; this class
        // adds no behaviour of its own beyond that.
        super(pipeline);
    }

    /**
     * Creates an object of this class.
     *
     */
    public Module9()
    {
    }
}
