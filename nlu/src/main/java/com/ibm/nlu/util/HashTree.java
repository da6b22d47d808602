/*
 * Builds a tree of nested Hashtables addressed by dotted paths such as "a.b[2].c": each segment
 * names a child table, and a bracketed index picks an element of a HashTree array stored under
 * that name. getSubTable walks such a path, creating missing tables and growing arrays as it goes,
 * and myget, mygetArray and myput are built on it. The plain getters return empty defaults instead
 * of null. Every instance shares one static old-to-new value map.
 */
package com.ibm.nlu.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HashTree extends Hashtable {

    private static final Log log = LogFactory.create(Hashtable.class);

    /**
     * Created on the first getDifferences call; setDifferences may set it to null, after which the
     * next getDifferences call makes a fresh empty tree.
     */
    private HashTree differences = null;
    /**
     * Static, so every HashTree shares this one map, which is created lazily.
     */
    private static Hashtable oldToNewValueMap = null;
    public HashTree() {
    }

    public HashTree(int initialCapacity) {
        super(initialCapacity);
    }

    public HashTree(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public HashTree(String key, Object value) {
        put(key, value);
    }

    /**
     * Copies each entry of ht into this table through put, overwriting equal keys; values are
     * shared by reference, and this is returned for chaining.
     */
    public HashTree addHT(HashTree ht) {
        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            put(key, ht.get(key));
        }

        return this;
    }

    public HashTree getDifferences() {
        if (differences == null) {
            differences = new HashTree();
        }
        return differences;
    }

    /**
     * A missing key yields a new empty tree that is not stored here, so changes to it never reach
     * this table; a value of another type throws ClassCastException.
     */
    public HashTree getHT(String key) {
        HashTree result = (HashTree) get(key);
        return (result == null) ? new HashTree() : result;
    }

    public HashTree[] getHTArray(String key) {
        HashTree result[] = (HashTree[]) get(key);
        return (result == null) ? new HashTree[0] : result;
    }

    public static Hashtable getOldToNewValueMap() {
        if (oldToNewValueMap == null) {
            oldToNewValueMap = new Hashtable();
        }
        return oldToNewValueMap;
    }

    public String getString(String key) {
        String result = (String) get(key);
        return (result == null) ? "" : result;
    }

    /**
     * Walks the path one segment at a time and creates missing tables and array slots on the way,
     * so even a lookup can change the tree; with bGetParent it returns the holder of the last
     * segment instead of its value.
     */
    public Object getSubTable(String property, boolean bGetParent) {
        HashTree ht;
        HashTree ht3[], holdArray[];
        String name;
        int i, segCount, index;


        ht = this;
        ht3 = null;

        int j;
        segCount = Util.segCount(property, ".");
        for (i = 0; i < segCount; i++) {
            index = -1;
            name = Util.segStr(property, ".", i);
            if (name.indexOf("[") >= 0) {
                //This is indexed subobject
                index = Util.val(Util.segStr(Util.segStr(name, "[", 1), "]", 0));
                name = Util.segStr(name, "[", 0);
            }

            if (index >= 0) {
                //Indexed subObject in a list of subObjects
                ht3 = (HashTree[]) ht.get(name);
                if (ht3 == null) {
                    // A new list starts with one element and grows below if the index needs more.
                    ht3 = new HashTree[]{(new HashTree())};
                    ht.put(name, ht3);
                }
                // Example: for "list[2]" on a one-element array, a length-3 array replaces it,
                // keeping element 0 and filling slots 1 and 2 with new trees.
                if (ht3.length < index + 1) {
                    //Expand the array for indexed subObjects
                    holdArray = ht3;
                    ht3 = new HashTree[index + 1];
                    for (j = 0; j < index + 1; j++) {
                        if (j >= holdArray.length) {
                            ht3[j] = new HashTree();
                        } else {
                            ht3[j] = holdArray[j];
                        }
                    }
                    ht.put(name, ht3);
                }
                ht = ht3[index];
            }

            // The parent check comes before the non-indexed step, so for the last segment it
            // returns the table that would hold the name, without creating it; for an indexed
            // last segment it returns the list that holds the element.
            if (i == segCount - 1 && bGetParent) {
                //Retrieve the parent Object of the last level Object
                return (index >= 0) ? (Object) ht3 : ht;
            }

            if (index < 0) {
                //Not an indexed subObject
                if (ht.get(name) == null) {
                    //If a subObject does not exist at this level, create a new HashTree
                    ht.put(name, new HashTree());
                }
                // A value that is not a table ends the walk at once, even if more segments follow;
                // this is how a stored HashTree array or a leaf value is read.
                if (!(ht.get(name) instanceof HashTree)) {
                    return ht.get(name);
                }
                ht = (HashTree) ht.get(name);
            }

            if (i == segCount - 1) {
                //If this is the final level, return it
                return ht;
            }
        }
        // Reached only when the path has no segments, since every loop pass returns at the last
        // segment.
        return null;
    }

    public static Vector keyNames(Hashtable aHashtable){
        Vector itemNames = new Vector();
        String myKeyName;

        Enumeration myKeys = aHashtable.keys();
        while (myKeys.hasMoreElements()) {
            myKeyName = myKeys.nextElement().toString();
            itemNames.addElement(myKeyName);
        }
        return itemNames;
    }

    public Object myget(String property) {
        return getSubTable(property, false);
    }

    /**
     * A path that ends at a single tree is wrapped in a one-element array; a stored HashTree array
     * is returned as it is.
     */
    public HashTree[] mygetArray(String property) {
        Object result;

        result = getSubTable(property, false);
        if (result == null) {
            return new HashTree[0];
        }
        try {
            return (HashTree[]) result;
        } catch (Exception e) {
            return new HashTree[]{(HashTree) result};
        }
    }

    public void myput(String property, Object value) {
        Object ht;

        ht = getSubTable(property, true);
        // Stores under the last path segment, so "a.b.c" puts key "c" into the table at "a.b",
        // and "a.b[2]" sets element 2 of the list "b" in the table at "a".
        if (ht instanceof HashTree) {
            ((HashTree) ht).put(Util.segStr(property, ".", Util.segCount(property, ".") - 1), value);
        } else if (ht instanceof HashTree[]) {
            // The index comes from the brackets of the last segment, and getSubTable has already
            // grown the list to hold it; the value must be a HashTree.
            String name = Util.segStr(property, ".", Util.segCount(property, ".") - 1);
            ((HashTree[]) ht)[Util.val(Util.segStr(Util.segStr(name, "[", 1), "]", 0))] = (HashTree) value;
        }
    }

    /**
     * Overloads Hashtable.put for String keys so that it returns this for chaining; a null value
     * is only logged and then passed to Hashtable, which throws NullPointerException for it.
     */
    public HashTree put(String key, Object value) {
        if (value == null) {
            if (log.trace()) {
                log.trace(HashTree.class.getName(), "put",
                    "Error: " + key + " is null");
            }
        }
        super.put(key, value);
        return this;
    }

    /**
     * Unlike put, a null value leaves any existing entry for the key unchanged.
     */
    public HashTree put2(String key, Object value) {

        // Null values are not stored
        if (value != null) {
            super.put(key, value);
        }
        else {
            if(log.trace()) {
                log.trace(HashTree.class.getName(), "put2",
                    "Error: " + key + " is null");
            }
        }

        return this;
    }

    /**
     * A null value removes the key, so the table keeps no entry for it.
     */
    public HashTree putHT(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
        return this;
    }
    public void setDifferences(HashTree newValue) {
        differences = newValue;
    }

    public static void setOldToNewValueMap(Hashtable newValue) {
        oldToNewValueMap = newValue;
    }
    public String toString() {
        return Util.hashTreeToString(this, 0);
        }

}
