/*
 * Two-level store in which each named section owns its own Hashtable of keys to values, plus a
 * separate per-section flag saying whether that section has been filled completely. put creates a
 * missing section on demand, while get answers null for an unknown section or key, and the int
 * overloads box and unbox around these two.
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class Cache {

    private Hashtable cache; // A hashtable of hashtables
    private Hashtable hasAll;

    public Cache() {
	cache = new Hashtable();
	hasAll = new Hashtable();
    }
    
    /**
     * Replaces any existing section with an empty one, dropping its entries.
     */
    public void addCache(String section) {
	cache.put(section, new Hashtable());
    }

    public boolean cacheExists(String section){
	return (cache.get(section) != null);
    }
    
    public void put(String section, Object key, int i) {
	this.put(section, key, new Integer(i));
    }
    
    /**
     * A missing entry returns defaultInt, but a stored value that is not an Integer throws
     * ClassCastException.
     */
    public int get(String section, Object key, int defaultInt) {
	Integer i = (Integer) this.get(section, key);
	if (i != null)
	    return i.intValue();
	else
	    return defaultInt;
    }

    public void put(String section, Object key, Object value) {
	Hashtable h = (Hashtable) cache.get(section);
	if (h == null) {
	    addCache(section);
	    // The recursion runs once: addCache has just created the section, so the second call takes
	    // the else branch.
	    put(section, key, value);
	}
	else
	    h.put(key, value);
    }
    
    public Object get(String section, Object key) {
	Hashtable h = (Hashtable) cache.get(section);
	if (h == null)
	    return null;
	return h.get(key);
    }

    public void setHasAll(String section, boolean hasAll) {
	this.hasAll.put(section, new Boolean(hasAll));
    }
    
    /**
     * A section whose flag was never set reads as false.
     */
    public boolean hasAll(String section) {
	Boolean b = (Boolean) this.hasAll.get(section);
	if (b != null)
	    return b.booleanValue();
	else
	    return false;
    }
    
    /**
     * The section must exist, otherwise the cast yields null and elements() throws
     * NullPointerException; the returned list is a new copy that later puts do not change.
     */
    public Collection getAll(String section) {
	List l = new ArrayList();
	Enumeration en = ((Hashtable) cache.get(section)).elements();
	while (en.hasMoreElements())
	    l.add(en.nextElement());
	return l;
    }
    
}
