/*
 * Keeps a map from attribute names to values, with setters that box int and boolean values and
 * getters that unbox them or fall back to a default. The list, array and map constructors, the
 * copy constructor and addAll all fill it through the same table. getAttributeNames and getValues
 * each walk the table's key set, so both lists come out in the map's iteration order.
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttributeValues {

    private Map table = new HashMap();
    
    public Map getMap() {
        return this.table;
    }
    
    public AttributeValues() {
    }

    public AttributeValues(String attributeNames){
    }
    
    /**
     * Names and values are paired by index, so values must be at least as long as names or an
     * ArrayIndexOutOfBoundsException is thrown; a repeated name keeps the later value.
     */
    public AttributeValues(String[] attributeNames, Object[] values){
	for (int i = 0; i<attributeNames.length; i++)
	    this.setValue(attributeNames[i], values[i]);
    }

    public AttributeValues(List attributeNames, List values){
	this((String[]) attributeNames.toArray(new String[0]), values.toArray());
    }

    public AttributeValues(String[] attributeNames, boolean[] values){
	for (int i = 0; i<attributeNames.length; i++)
	  this.setValue(attributeNames[i], values[i]);
    }
    
    /**
     * The argument is copied into a Hashtable, so later changes to the caller's map are not seen
     * here, and storing a null key or value afterwards throws NullPointerException.
     */
    public AttributeValues(Map table) {
	this.table = new Hashtable(table);
    }

    /**
     * Scans every key and calls equals on the argument, so a null name throws NullPointerException
     * instead of returning false.
     */
    public boolean hasAttribute(String attributename){
	Set attrs = table.keySet();
	Iterator i = attrs.iterator();
	while(i.hasNext())
	  if (attributename.equals((String) i.next())) return true;
	return false;
    }

	public AttributeValues(AttributeValues av){
		// A null or empty source leaves this object with its empty HashMap.
		if (av == null || av.size() == 0) return;
		List l = av.getAttributeNames();
		for (int i=0; i<l.size(); i++)
			this.table.put(l.get(i), av.getValue((String) l.get(i)));
	}
	
	public void addAll(AttributeValues av){
		if (av == null) return;
		List l = av.getAttributeNames();
		for (int i=0; i<l.size(); i++)
			this.table.put(l.get(i), av.getValue((String) l.get(i)));
	}
	
    public void setValue(String attribute, Object value){
	table.put(attribute, value);
    }

    public void setValue(Object o, Object value){
	table.put(o, value);
    }

    public void setValue(String attribute, int value){
	table.put(attribute, new Integer(value));
    }

    public void setValue(String attribute, boolean value){
	table.put(attribute, new Boolean(value));
    }
    
    public Object getValue(String attribute) {
	return table.get(attribute);
    }
    
    public Object getValue(Object o) {
	return table.get(o);
    }
    
    /**
     * Falls back whenever the entry is missing or is not an Integer, so a Boolean stored under the
     * name also returns defaultInt.
     */
    public int getValue(String attribute, int defaultInt) {
	Object o = table.get(attribute);
	if (o != null && o instanceof Integer)
	    return ((Integer) o).intValue();
	else
	    return defaultInt;
    }
    
    /**
     * There is no default here: a missing attribute gives a NullPointerException on unboxing, and
     * a value of another type gives a ClassCastException.
     */
    public int getIntValue(String attribute) {
	return ((Integer) table.get(attribute)).intValue();
    }
    
    public boolean getBooleanValue(String attribute) {
	return ((Boolean) table.get(attribute)).booleanValue();
    }
    
    public List getAttributeNames() {
	List ret = new ArrayList();
	Iterator it = this.table.keySet().iterator();
	while (it.hasNext())
	    ret.add(it.next());
	return ret;
    }
    
    /**
     * Values follow key-set order, so index i matches index i of getAttributeNames only while the
     * table is not changed between the two calls.
     */
    public List getValues() {
	List ret = new ArrayList();
	Iterator it = this.table.keySet().iterator();
	while (it.hasNext())
	    ret.add(getValue((String) it.next()));
	return ret;
    }

    public int size(){
	return table.size();
    }
    
    public void remove(String attribute){
	table.remove(attribute);
    }

    public boolean containsAll(Collection c){
	Set keys = table.keySet();
	return keys.containsAll(c);
    }

    public boolean contains(String attrib){
	Set keys = table.keySet();
	return keys.contains(attrib);
    }

    public String toString() {
	return table.toString();
    }

    public int hashCode() {
	return table.hashCode();
    }
    
}
