package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A simple collection that acts like a list, but can be referenced by key or by
 * position index.
 */
public class HashList {

    // hash to store values
    private Hashtable table = new Hashtable();

    // list to remember the order of keys
    private List order = new ArrayList();

    /** Put a value into the hash. */
    public void put(Object key, Object value) {
        // A new key is appended to the order list only once; replacing a value keeps its first
        // position. Hashtable rejects null keys and values.
        if (table.get(key) == null) {
            table.put(key, value);
            order.add(key);
        } else
            table.put(key, value);
    }

    /** Get a value from the hash using the hash key. */
    public Object get(Object key) {
        return table.get(key);
    }

    /** A list of the keys, ordered by insert. */
    public List getKeys() {
        // Returns the live key list, so changes by the caller alter the order and size seen here.
        return order;
    }

    /** Size of the hash. */
    public int size() {
        return order.size();
    }

    /** Get a value from the list using the position index. */
    public Object get(int i) {
        return table.get(order.get(i));
    }
}
