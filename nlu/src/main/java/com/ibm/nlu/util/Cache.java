package com.ibm.nlu.util;

import java.util.HashMap;
import java.util.Map;

/**
 * It is defined as an unsynchronized object cache where it is likely that
 * several clients will attempt to populate the cache concurrently. A side
 * effect of caching large amounts of objects may result in an
 * OutOfMemoryError, resulting in failure. Thus, please use caching with
 * caution. This cache can be enabled or diabled using the variable enableCache.
 * This variable is currently set to false, i.e., the caching mechanism is
 * turned off.
 */
public class Cache {

    /**
     * Global switch; while it is false, get always returns null and put stores nothing.
     */
    public static boolean enableCache = false;

    /**
     * A plain HashMap with no locking; concurrent put calls can corrupt it.
     */
    protected Map cache = new HashMap();

    public static Cache defaultCache = new Cache();

    public Object get(String key) {
        if (!Cache.enableCache)
            return null;

        return cache.get(key);
    }

    /**
     * Returns the value whether or not it was stored, so callers can write "return cache.put(k,
     * v)".
     */
    public Object put(String key, Object value) {
        if (!Cache.enableCache)
            return value;

        cache.put(key, value);
        return value;
    }
}
