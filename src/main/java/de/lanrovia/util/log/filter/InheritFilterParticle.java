package de.lanrovia.util.log.filter;

import de.lanrovia.util.log.LogEvent;

/**
 * A filter particle that only calls the filter one level higher.
 * 
 */
public class InheritFilterParticle extends FilterParticle
{
    /**
     * The owner must not be null, because accepts dereferences it on every call.
     */
    public InheritFilterParticle(LogEventFilter owner)
    {
        this.owner = owner;
    }

    /**
     * Checks if a message is accepted by the filter one level higher (if there is one at all)
     * or the default value provided.
     * @param v the message
     * @return boolean
     */
    public boolean accepts(LogEvent v, boolean defaultValue)
    {
        // The parent is asked for its own full verdict, so the result of earlier particles is
        // dropped unless there is no parent.
        return owner.getParent() == null ? defaultValue : owner.getParent().accepts(v);
    }

    /**
     * @return "inherit".
     */
    public String getSpec()
    {
        return "inherit";
    }
}
