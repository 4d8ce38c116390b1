package de.lanrovia.util.log.filter;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter particle that represents a level filter spec e.g. '8' and can match all levels from 0 up to
 * this level. The class is but a convenience to make constructing filters easier.
 * 
 */
public class MessageLevelMacroFilterParticle extends MessageLevelFilterParticle
{
    private int level = 8;

    /**
     * Creates a new message level filter particle.
     * @param onlyLevel the highest level number this filter particle is
     * supposed to match against a log message.
     */
    public MessageLevelMacroFilterParticle(LogEventFilter owner, int onlyLevel)
        throws IllegalArgumentException
    {
        // Levels from 0 up to onlyLevel; for example 3 yields {0,1,2,3}, while -1 yields an empty
        // set that matches nothing.
        super(owner, true, allLevelsUpTo(onlyLevel));

        level = onlyLevel;
    }

    private static Set<Integer> allLevelsUpTo(int i)
    {
        Set<Integer> ret = new HashSet<Integer>();

        for (int j = 0; j <= i; j++) {
            ret.add(j);
        }
        return ret;
    }

    /**
     * Returns the level name of this particle's level.
     */
    public String getSpec()
    {
        // Written as a single unsigned level name, so parsing it again gives a macro particle with
        // the same level as long as it is within -1..8.
        return LogEventFilter.makeFilterSpecFromLogLevel(level);
    }
}
