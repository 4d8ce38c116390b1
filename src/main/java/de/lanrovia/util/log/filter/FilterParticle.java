package de.lanrovia.util.log.filter;

import de.lanrovia.util.log.LogEvent;

/**
 * Base of a left-to-right chain: each particle turns the result of the particles before it into a
 * new result, so the order of particles in the owning filter changes the outcome.
 */
public abstract class FilterParticle
{
    /**
     * Set by each subclass constructor; an inherit particle uses it to reach the parent filter.
     */
    protected LogEventFilter owner = null;

    /**
     * This method checks if a message is accepted according to this filter particle. inputValue contains the value
     * that the filter particles before this one determined for acceptance of the message. the returned new value calculated
     * from it and the given message.
     * 
     * @param v the log message to check.
     * @param inputValue the result from the filter particles before this one.
     * @return the new result.
     */
    public abstract boolean accepts(LogEvent v, boolean inputValue);

    /**
     * @return a string that specifies this filter particle; can be used to re-create it.
     */
    public abstract String getSpec();

    /**
     * @return a string that specifies this filter particle; can be used to re-create it.
     */
    public String toString()
    {
        return getSpec();
    }
}
