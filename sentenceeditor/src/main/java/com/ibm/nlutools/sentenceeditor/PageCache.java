/*
 * Caches key-value pairs in two generations: writes and old-generation hits land in the new table,
 * and once it holds more than limit entries the old table is discarded and the tables swap,
 * dropping whatever went unused for a generation.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Hashtable;

/**
 * A two-tier level caching scheme.
 */

class PageCache {

    Hashtable oldSpace = new Hashtable();
    Hashtable newSpace = new Hashtable();
    int limit;

    public PageCache(int limit) {
        this.limit = limit;
    }

    public synchronized boolean containsKey(Object key) {
        return newSpace.containsKey(key) || oldSpace.containsKey(key);
    }

    public synchronized Object get(Object key) {
        Object value = newSpace.get(key);
        if (value != null) {
            return value;
        }

        value = oldSpace.get(key);

        if (value != null) {
            // Found old value, shift it to new space.
            if (newSpace.size() > limit) {
                swapSpace();
            }
            oldSpace.remove(key);
            newSpace.put(key, value);
        }

        return value;
    }

    public synchronized void put(Object key, Object value) {
        get(key);
        newSpace.put(key, value);
        if (newSpace.size() > limit) {
            swapSpace();
        }
    }

    private void swapSpace() {
        // Clearing first lets the emptied table be reused as the new generation.
        oldSpace.clear();
        Hashtable tmp = oldSpace;
        oldSpace = newSpace;
        newSpace = tmp;
    }
}
