package de.lanrovia.util.log.filter;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.log.helpers.LoggingContextObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class LogEventFilter
{
    /**
     * Internal per-level flags.
     */
    private boolean[] levelEnabled = new boolean[14];

    /**
     * The default list of level numbers, from -1 up to 8.
     * <i>Do not use it; it's for internal use only.</i>
     */
    protected static int[] defaultLevelFilter = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 8};

    private ArrayList<FilterParticle> particles = new ArrayList<FilterParticle>();
    private int level = 8;
    private LogEventFilter parent = null;
    private HashMap<String, WeakReference<LoggingContextObject>> contextFilter = null;

    /**
     * Creates a new filter.<p> A filter is an expression that can judge if a log message is acceptable.<p>
     */
    public LogEventFilter()
    {
    }

    public LogEventFilter(String spec)
    {
        updateFilter(spec, null, null);
    }

    public LogEventFilter(String spec, LogEventFilter parent)
    {
        updateFilter(spec, parent, null);
    }

    public LogEventFilter(String spec, HashMap<String, WeakReference<LoggingContextObject>> contextFilter)
    {
        updateFilter(spec, null, contextFilter);
    }

    public void updateFilter(int level)
    {
        if (level >= 0) {
            particles = parseFilterSpec(makeFilterSpecFromLogLevel(level));
        } else {
            particles = parseFilterSpec("ALL");
        }
    }

    public void updateFilter(LogEventFilter other)
    {
        parent = other.getParent();
        particles = parseFilterSpec(other.getSpec());
    }

    public boolean accepts(LogEvent lm)
    {
        // An empty particle list accepts everything, while a non-empty list starts from false and
        // must be turned true by some include particle.
        boolean ret = particles.size() <= 0;
        // The context check runs before any particle and vetoes the event no matter what the spec
        // says.
        if (!matchesContext(lm)) {
            return false;
        }
        // Particles fold in order, so "+x -x" rejects x but "-x +x" accepts it.
        for (int i = 0; i < particles.size(); i++) {
            ret = particles.get(i).accepts(lm, ret);
        }
        return ret;
    }

    public boolean accepts(int msgtype)
    {
        // Builds a throwaway event with no payload, so any particle or context check that reads
        // more than the level sees empty data.
        return accepts(new LogEvent(msgtype, (Object) null));
    }

    // every context object given in the context filter must be the one of the event
    private boolean matchesContext(LogEvent lm)
    {
        // A null or empty map means the filter is not bound to any context.
        if (contextFilter == null || contextFilter.size() == 0) {
            return true;
        }

        WeakReference<LoggingContextObject> ref;

        Object lmObj = null;

        ref = contextFilter.get("pipeline");
        if (ref != null) {
            lmObj = lm.getPipeline();
            // Identity comparison: a referent that has been collected reads as null, so after that
            // only events with a null context of that kind pass.
            if (ref.get() != lmObj) {
                return false;
            }
        }

        ref = contextFilter.get("module");
        if (ref != null) {
            lmObj = lm.getModule();
            if (ref.get() != lmObj) {
                return false;
            }
        }

        ref = contextFilter.get("application");
        if (ref != null) {
            lmObj = lm.getApplication();
            if (ref.get() != lmObj) {
                return false;
            }
        }

        ref = contextFilter.get("component");
        if (ref != null) {
            lmObj = lm.getComponent();
            if (ref.get() != lmObj) {
                return false;
            }
        }

        ref = contextFilter.get("root");
        if (ref != null) {
            lmObj = lm.getRoot();
            if (ref.get() != lmObj) {
                return false;
            }
        }

        return true;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * This method analyzes the filter spec given and constructs the corresponding list
     * of filter particles; the level of this filter is updated as well.
     *
     * @param spec the filter spec as a string.
     * @return the filter particles.
     */
    public final ArrayList<FilterParticle> parseFilterSpec(String spec)
    {
        ArrayList<FilterParticle> result = new ArrayList<FilterParticle>();
        // Parsing always resets the level, even when the result is discarded; -1 is what remains
        // for an empty spec or one with only unsigned unknown tokens.
        level = -1;
        if (spec == null) {
            return result;
        }

        // A leading "!" only marks the spec as fixed for calcEffectiveLogfilterspec; it is
        // stripped here and has no effect on filtering.
        if (spec.trim().startsWith("!")) {
            spec = spec.trim().substring(1);
        }
        // Comma, space, line breaks, tab, semicolon and bar all separate tokens, so "3;+info" and
        // "3 +info" parse the same.
        StringTokenizer st = new StringTokenizer(spec, ", \n\r\t;|");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            boolean positive = true;
            boolean noPM = false;
            if (s.startsWith("+") || s.startsWith("-")) {
                positive = s.charAt(0) == '+';
                noPM = false;
                s = s.substring(1);
            } else {
                noPM = true;
            }
            if (noPM) {
                // The name of level -2 selects the inherit particle, and only when it is written
                // without a sign.
                if (s.equalsIgnoreCase(LogEvent.getLevelName(-2))) {
                    result.add(new InheritFilterParticle(this));
                    continue;
                }
                int i = -1;
                // case 1: an integer number
                try {
                    i = Integer.parseInt(s.trim());
                    // Negative numbers fall through to the name lookup instead of being used as a
                    // level.
                    if (i >= 0) { // the Integer case
                        result.add(new MessageLevelMacroFilterParticle(this, i));
                        if (level < i) {
                            level = i;
                        }
                        continue;
                    }
                } catch (Exception e) {
                }
                // case 2: a level name, case-insensitive, plus "OFF"
                try {
                    i = LogEvent.getLevelId(s.trim());
                    // "OFF" is accepted even if the lookup returns -1; the macro particle for -1
                    // then matches no level at all.
                    if (i != -1 || s.trim().equalsIgnoreCase("OFF")) {
                        result.add(new MessageLevelMacroFilterParticle(this, i));
                        if (level < i) {
                            level = i;
                        }
                        continue;
                    }
                } catch (Exception e) {
                }
                // unrecognized tokens without a sign are skipped
                continue;
            }
            // signed tokens: a single level name or a message code format
            if (s.equalsIgnoreCase(LogEvent.getLevelName(-1)) ||
                    s.equalsIgnoreCase(LogEvent.getLevelName(0)) || s.equalsIgnoreCase(LogEvent.getLevelName(1)) ||
                    s.equalsIgnoreCase(LogEvent.getLevelName(2)) || s.equalsIgnoreCase(LogEvent.getLevelName(3)) ||
                    s.equalsIgnoreCase(LogEvent.getLevelName(4)) || s.equalsIgnoreCase(LogEvent.getLevelName(5)) ||
                    s.equalsIgnoreCase(LogEvent.getLevelName(6)) || s.equalsIgnoreCase(LogEvent.getLevelName(7)) ||
                    s.equalsIgnoreCase(LogEvent.getLevelName(8))) {
                // Only the ten names for -1 to 8 reach here; any other signed token is treated as
                // a message code.
                int i = LogEvent.getLevelId(s.toUpperCase());
                result.add(new MessageLevelFilterParticle(this, positive, IntBox.getCached(i).intValue()));
                // Excluding a level never raises the filter level, only a positive one can.
                if (positive && (level < i)) {
                    level = i;
                }
                continue;
            }

            // message codes: a single code or a range "aaa..bbb"
            Set<Integer> ecode = (Set<Integer>) new HashSet<Integer>(parseMessageCodes(s));
            result.add(new MessageCodeFilterParticle(this, positive, ecode));
        }
        return result;
    }

    public void updateFilter(String spec, LogEventFilter parent, HashMap<String, WeakReference<LoggingContextObject>> contextFilter)
    {
        this.parent = parent;
        this.contextFilter = contextFilter;
        particles = parseFilterSpec(spec);
    }

    // utility to parse the message code portion of the filter particle spec.
    // can parse message names, simple integers and ranges of them ("aaa..bbb").
    // invalid specifications are logged and yield no codes.
    private List<Integer> parseMessageCodes(String s)
    {
        List<Integer> l = new ArrayList<Integer>();
        String[] codes = s.split("\\.\\.");
        int mcode;

        // Exactly one part: a message name or a single integer. Three or more parts, as in
        // "1..2..3", are logged as invalid.
        if (codes.length == 1) {

            mcode = Msg.getMessageId(s);
            // kNonMaskableMessage is what Msg.getMessageId returns here for a name it does not
            // know, so numeric parsing is tried next.
            if (mcode == Msg.kNonMaskableMessage) {
                // not a known message name, so try a numeric value
                try {
                    mcode = Integer.parseInt(s);
                    l.add(mcode);
                } catch (Exception e) {
                    StaticLogger.getLogger().message(Msg.kInvalidLogfilterParticle, new Object[] { s });
                }
            } else {
                l.add(IntBox.getCached(mcode));
            }
        } else if (codes.length == 2) {
            int codes1, codes2;

            codes1 = Msg.getMessageId(codes[0]);
            if (codes1 == Msg.kNonMaskableMessage) {
                try {
                    codes1 = Integer.parseInt(codes[0]);
                } catch (Exception e) {
                    StaticLogger.getLogger().message(Msg.kInvalidLogfilterParticle, new Object[] { s });
                    return l;
                }
            }

            codes2 = Msg.getMessageId(codes[1]);
            if (codes2 == Msg.kNonMaskableMessage) {
                try {
                    codes2 = Integer.parseInt(codes[1]);
                } catch (Exception e) {
                    StaticLogger.getLogger().message(Msg.kInvalidLogfilterParticle, new Object[] { s });
                    return l;
                }
            }

            // ranges reversed, so codes2 is higher.
            if (codes1 > codes2) {
                int tmp = codes1;
                codes1 = codes2;
                codes2 = tmp;
            }

            // Every code in the range is stored, so a very wide range makes a correspondingly
            // large set.
            for (int i = codes1; i <= codes2; i++) {
                l.add(IntBox.getCached(i));
            }
        } else {
            StaticLogger.getLogger().message(Msg.kInvalidLogfilterParticle, new Object[] { s });
        }
        return l;
    }

    public static String makeFilterSpecFromLogLevel(int level)
    {
        StringBuilder b = new StringBuilder();
        // Clamps to -1..8, so 12 gives the name of level 8 and -5 the name of level -1.
        b.append(LogEvent.getLevelName(Math.max(-1, Math.min(level, 8))));
        return b.toString().trim();
    }

    /**
     * Returns the filter spec that this filter represents, built from its filter particles.
     *
     * @return filter spec.
     */
    public String getSpec()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < particles.size(); i++) {
            builder.append(particles.get(i).getSpec()).append(" ");
        }
        return builder.toString().trim();
    }

    /**
     * @return filter spec as a string.
     */
    public String toString()
    {
        return getSpec();
    }

    /**
     * This method calculates the effective log filter spec from the given one and the system properties.
     * A spec starting with "!" is returned unchanged.
     *
     * @return filter spec.
     */
    public static String calcEffectiveLogfilterspec(String pCategory)
    {
        if (pCategory == null || pCategory.trim().length() == 0) {
            pCategory = Integer.toString(3);
        }
        // A "!" spec overrides system properties; the "!" is kept so parseFilterSpec can strip it.
        if (pCategory.startsWith("!")) {
            return pCategory;
        }
        // The logfilterspec property wins over loglevel, and either one wins over the given spec.
        return System.getProperty("de.lanrovia.logfilterspec",
                System.getProperty("de.lanrovia.loglevel",
                        pCategory
                ));
    }

    public static String calcEffectiveLogfilterspec(int pLevel, String pCategory)
    {
        // The level is used only when no category is given; a given category always takes
        // precedence.
        if (pCategory == null || pCategory.trim().length() == 0) {
            pCategory = Integer.toString(pLevel);
        }
        return calcEffectiveLogfilterspec(pCategory);
    }

    public LogEventFilter getParent()
    {
        return parent;
    }

    public static HashMap<String, WeakReference<LoggingContextObject>> createLoggingContextFilter(
            LoggingContextObject lcRoot,
            LoggingContextObject lcApplication,
            LoggingContextObject lcPipeline,
            LoggingContextObject lcModule,
            LoggingContextObject lcComponent
    )
    {
        // Only non-null objects are put in the map, so a null argument means that context kind is
        // not checked.
        HashMap<String, WeakReference<LoggingContextObject>> map = new HashMap<String, WeakReference<LoggingContextObject>>();
        if (lcRoot != null) {
            map.put("root", new WeakReference<LoggingContextObject>(lcRoot));
        }
        if (lcApplication != null) {
            map.put("application", new WeakReference<LoggingContextObject>(lcApplication));
        }
        if (lcPipeline != null) {
            map.put("pipeline", new WeakReference<LoggingContextObject>(lcPipeline));
        }
        if (lcModule != null) {
            map.put("module", new WeakReference<LoggingContextObject>(lcModule));
        }
        if (lcComponent != null) {
            map.put("component", new WeakReference<LoggingContextObject>(lcComponent));
        }

        return map;
    }
}
