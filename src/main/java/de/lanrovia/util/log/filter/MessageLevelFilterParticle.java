package de.lanrovia.util.log.filter;

import de.lanrovia.util.log.LogEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A filter particle that represents message level filter values and can determine whether a log message
 * matches such a message level.
 * 
 */
public class MessageLevelFilterParticle extends FilterParticle
{
    protected Set<Integer> typesSet = null;
    private boolean include = true;

    /**
     * Creates a new message level filter particle.
     * @param include a flag indicating whether this is a "include" or "exclude" filter, and
     * typesSet is a set specifying all message levels this filter particle is supposed to match.
     * @param typesSet level numbers.
     * @throws IllegalArgumentException
     */
    public MessageLevelFilterParticle(LogEventFilter owner, boolean include, Set<Integer> typesSet)
        throws IllegalArgumentException
    {
        this.include = include;
        // The set is kept as given, not copied, so later changes by the caller change what this
        // particle matches.
        this.typesSet = typesSet;
        this.owner = owner;
    }

    /**
     * Creates a new message level filter particle.
     * @param include a flag indicating whether this is a "include" or "exclude" filter.
     * @param onlyType an int which specifies the only message level this filter particle is
     * supposed to match.
     * @throws IllegalArgumentException
     */
    public MessageLevelFilterParticle(LogEventFilter owner, boolean include, int onlyType)
        throws IllegalArgumentException
    {
        this.include = include;
        this.typesSet = new HashSet<Integer>();
        this.typesSet.add(onlyType);
        this.owner = owner;
    }

    /**
     * Checks if a log message is accepted by this message level filter. This is the case
     * if the message level of <code>v</code> is in the set of levels specified for this filter.
     * @param v the log message.
     * @param inputValue the truth value from the filter particles on the left.
     * @return whether the log message matches this particle.
     */
    public boolean accepts(LogEvent v, boolean inputValue)
    {
        if (include) {
            // Include adds matching levels to the input result; exclude below removes them and
            // never adds.
            return typesSet.contains(Integer.valueOf(v.getMessageLevel())) || inputValue;
        }

        return (!typesSet.contains(Integer.valueOf(v.getMessageLevel())) && inputValue);
    }

    public String getSpec()
    {
        StringBuffer buff = new StringBuffer();
        // One signed name per level with no ranges; a macro particle overrides this to give a
        // single level name instead.
        Iterator<Integer> it = typesSet.iterator();
        while (it.hasNext()) {
            int same = it.next().intValue();
            buff.append(include ? "+" : "-");
            buff.append(LogEvent.getLevelName(same));
            buff.append(" ");
        }
        return buff.toString().trim();
    }
}
