package de.lanrovia.util;

/**
 * This class is intended to satisfy the dumb implementation of
 * java.lang.Integer used in collections such as Vector.
 * It provides a few, very simple, object cache functions to prevent the massive
 * instantiation of java.lang.Integer objects and will return the cached
 * objects whenever possible.
 *
 * This class currently has a rather low maximum on the range of possible values.
 *
 * @todo there is no release() method, but it wouldn't be safe to provide one
 *       anyways unless an object counter was implemented and a Stack interface
 *       was used to issue and recall Integer objects, because recalling one
 *       Integer out of distributed use and returning it to the cache would
 *       misbehave.
 */

public class IntBox {
    /**
     * The cache is shared by every caller. Entry i holds the value i - cacheOffset, so lookups are
     * a single array index.
     */
    static Integer cache[] = null;
    static int cacheOffset = 0;

    static {
        initCache (-32767, 32767);
    }

    /**
     * The range is always laid out symmetrically around zero. With rangeStart 10 and rangeEnd 20,
     * the offset is 10 and the array holds 31 entries covering -10..20, not 10..20. A call
     * replaces the cache for every caller and does no locking against concurrent getCached calls.
     */
    public static void initCache (int rangeStart, int rangeEnd) {
        cacheOffset = Math.abs (rangeStart);
        cache = new Integer[Math.abs (rangeStart) + Math.abs (rangeEnd) + 1];
        for (int i = 0; i < cache.length; i++) {
            cache [i] = new Integer (i - cacheOffset);
        }
    }

    /**
     * Returns a cached Integer representation of <code>a</code>.
     *
     * The array access may throw an exception if there is no Integer corresponding
     * to <code>a</code> in the cache. This method will then return a freshly constructed
     * java.lang.Integer object. The reason for raising an exception instead of
     * first checking the array bounds is that this way, the VM will make a bounds
     * check anyways which is as good as ours and will thereby save operations
     * by not checking a second time.
     */
    public static Integer getCached (int a) {
        try {
            // With the default -32767..32767 range, getCached(-5) reads index 32762, and 40000
            // runs past the end and falls through to a new Integer.
            return cache [a + cacheOffset];
        } catch (Exception e) {
            return new Integer (a);
        }
    }
}
