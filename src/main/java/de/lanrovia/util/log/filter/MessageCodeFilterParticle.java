package de.lanrovia.util.log.filter;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.log.LogEvent;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A filter particle that represents message code filter values and can determine
 * whether a log message matches such a message code.
 * 
 */
public class MessageCodeFilterParticle extends FilterParticle
{
    private TreeSet<Integer> codes = null;
    private boolean include = true;

    /**
     * Creates a new message code filter particle.
     * 
     * @param include a flag indicating whether this is a "include" or "exclude" filter, and
     * codeSet a set of codes that this particle is supposed to match.
     * @param codeSet all matching message codes.
     */
    public MessageCodeFilterParticle(LogEventFilter owner, boolean include, Set<Integer> codeSet)
        throws IllegalArgumentException
    {
        this.include = include;
        // Copied into a sorted set so getSpec can group consecutive codes into ranges.
        this.codes = new TreeSet<Integer>(codeSet);
        this.owner = owner;
    }

    /**
     * Checks if a log message is consistent with this filter particle.
     * @param v the log message.
     * @param inputValue the value returned from the filter particles left of this one.
     */
    public boolean accepts(LogEvent v, boolean inputValue)
    {
        if (include) {
            // Include ORs a match into the input; exclude below ANDs a non-match, so it can only
            // turn true into false.
            return codes.contains(v.getMessageCode()) || inputValue;
        }

        return (!codes.contains(v.getMessageCode()) && inputValue);
    }

    public String getSpec()
    {
        StringBuffer buff = new StringBuffer();

        if (codes.size() == 0) {
            return "";
        }

        // x is the first code of the current group,
        // y is the last code seen.
        Iterator<Integer> it = codes.iterator();
        // Walks the sorted codes grouping consecutive runs; for example 5,6,7,9 gives "+5..7 +9".
        Integer x = it.next(), y = x;
        Integer z = null;
        while (true) {
            if (it.hasNext()) {
                z = it.next();
            } else {
                z = null;
            }

            // Cannot happen in a TreeSet, but it keeps the loop from treating a repeat as a gap.
            if (z != null && z.equals(y)) {
                // this is a dupe, ignore
                continue;
            }
            if (z != null && z.intValue() == y.intValue() + 1) {
                // this is an adjacent code, keep this group going
                y = z;
                continue;
            }
            // code is not an adjacent code. finalize last group and start new one
            if (x == y) {
                buff.append(include ? "+" : "-");
                // A single code is written by message name but ranges by number; parseMessageCodes
                // accepts both back.
                buff.append(Msg.getMessageName(y.intValue()));
                buff.append(" ");
                x = z;
                y = z;
            } else {
                buff.append(include ? "+" : "-");
                buff.append(x);
                buff.append("..");
                buff.append(y);
                buff.append(" ");
                x = z;
                y = z;
            }
            // A null z flushes the last group and ends the loop.
            if (z == null) {
                break;
            }
        }
        return buff.toString().trim();
    }
}
