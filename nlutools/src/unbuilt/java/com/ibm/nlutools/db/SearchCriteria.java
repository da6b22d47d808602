package com.ibm.nlutools.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Search criteria represents what attributes to bring
 * back upon getting a database object and what is required
 * to be true about the object to bring to restult set
 * back.
 *
 */

public class SearchCriteria implements Cloneable 
{
	/**
	 * Sentinel strings; include and setSearch compare values to these with equals, so a real value
	 * with the same text is treated as the sentinel.
	 */
	public static final String ALL = "__CRITERIA_ALL";
	public static final String NULL = "__CRITERIA_NULL";
	/**
	 * Default is RETRIEVE_MULTIPLE_AS_SINGLE: include sets it, and getRetrieveAs returns it for
	 * unknown properties.
	 */
	public static final int RETRIEVE_MULTIPLE_AS_LIST = 1;
	/**
	 * Not used by the methods of this class.
	 */
	public static final int RETRIEVE_AS_DEFAULT = -1;
	public static final int RETRIEVE_MULTIPLE_AS_SINGLE = 0;
		
	private HashMap retrieveMultipleAs;
	private HashMap includes;
	private HashMap searches; // <property, values list>
	/**
	 * Keyed by sort position; a second property given the same position replaces the first in this
	 * map.
	 */
	private HashMap sortOrder;


	
	
	public SearchCriteria () {
		retrieveMultipleAs = new HashMap();
		includes = new HashMap();
		searches = new HashMap();
		sortOrder = new HashMap();
	}
	
	/**
	 * Adds a property and it's value to the search criteria. You can pass "ALL" to get all values
	 * of a property or "NULL" to get null values of a property
	 * @param propertyName - the name of the property to search on
	 * @param value - the value you want to include or ALL if you want to include property
	 */
	public void include(String propertyName, Object value) {
		
		// -1 means append after the highest existing sort position.
		include(propertyName, value, -1);
	}
	
	public void setSearch(String propertyName, Object value) {
		
		if (value == null) {
			// A null value is stored as the NULL sentinel, not as a null map entry, so get() can
			// tell "null requested" from "not searched".
			searches.put(propertyName, NULL);
		}
		else if (value.equals(NULL)) {
			// Storing NULL replaces any value list already collected for this property.
			searches.put(propertyName, value);
		}
		else if (!value.equals(ALL)) {
			if (searches.get(propertyName) != null) {
					
				Object prevValue = searches.get(propertyName);
				if (!(prevValue instanceof List)) {
					// The previous value was a non-list such as NULL; it is discarded and a new
					// list starts with this value.
					List tValues = new ArrayList();
					tValues.add(value);
					searches.put(propertyName, tValues);
				}
				else {
					List tPrevValues = (List)searches.get(propertyName);
					
					if (tPrevValues == null) {
						tPrevValues = new ArrayList();
					}
					// Repeated calls accumulate values, for example "a" then "b" gives the list
					// [a, b].
					tPrevValues.add(value);
					searches.put(propertyName, tPrevValues);
				}
			}
			else {
				List tValues = new ArrayList();
				tValues.add(value);
				searches.put(propertyName, tValues);
			}
			
		}
		
	}
	
	public List getAllProps() {
		
		// Searched properties come first in HashMap order, then any included properties not
		// already present, in sort order.
		List sProps = getSearches();
		List iProps = getIncludedProperties();
		List retProps = new ArrayList();
		
		for (int i = 0;  i < sProps.size(); i++) {
			retProps.add(sProps.get(i));
		}
		for (int i = 0; i < iProps.size();  i++) {
			if (!retProps.contains(iProps.get(i))) {
				retProps.add(iProps.get(i));
			}
		}
		
		return retProps;
	}
	
	/**
	 * Adds a property and it's value to the search criteria. You can pass "ALL" to get all values
	 * of a property or "NULL" to get null values of a property
	 * @param propertyName - the name of the property to search on
	 * @param value - the value you want to include or ALL if you want to include property
	 * @param order - the sort position of the property, or -1 to append it
	 */
	public void include(String propertyName, Collection value, int order) {
		
		// The cast selects the Object overload; without it this call would recurse into itself.
		include(propertyName, (Object) value, order);
	}

	public void setSearch(String propertyName, Collection value) {
		
		// The cast selects the Object overload and avoids self-recursion.
		setSearch(propertyName, (Object) value);
	}

	public void include(String propertyName, Object value, int order) {
		
		if (order == -1) {
			// Appending takes the highest used position plus one, for example positions {0, 3}
			// give 4; no positions gives 0.
			List sortValues = Arrays.asList(sortOrder.keySet().toArray(new Integer[0]));
			int newNum = 0;
			if (sortValues.size() > 0) {
				Collections.sort(sortValues);
				newNum = ((Integer)sortValues.get(sortValues.size() - 1)).intValue() + 1;
			}
			// Recursion with a real position; it returns at once so the work below runs only once.
			include(propertyName, value, newNum);
			return;
		}
		
		if (value == null) {
			includes.put(propertyName, NULL);
		}
		else if (!value.equals(ALL) && !value.equals(NULL)) {
			if (includes.get(propertyName) != null) {
					
				Object prevValue = includes.get(propertyName);
				if (!(prevValue instanceof List)) {
					List tValues = new ArrayList();
					tValues.add(value);
					includes.put(propertyName, tValues);
				}
				else {
					List tPrevValues = (List)includes.get(propertyName);
					
					if (tPrevValues == null) {
						tPrevValues = new ArrayList();
					}
					tPrevValues.add(value);
					includes.put(propertyName, tPrevValues);
				}
			}
			else {
				List tValues = new ArrayList();
				tValues.add(value);
				includes.put(propertyName, tValues);
			}
			
		}
		else {
			// ALL and NULL replace any list collected earlier for this property.
			includes.put(propertyName, value);
		}
		if (order != -1) {
			sortOrder.put(new Integer(order), propertyName);
		}
		// Every include resets the mode to single; includeMultiple sets its own mode afterward.
		retrieveMultipleAs.put(propertyName, new Integer(SearchCriteria.RETRIEVE_MULTIPLE_AS_SINGLE));
		// Included values are also added as search conditions, except ALL, which setSearch skips.
		setSearch(propertyName, value);
	}
	
	/**
	 * Adds a property and it's value to the search criteria. You can pass "ALL" to get all values
	 * of a property or "NULL" to get null values of a property
	 * @param propertyName - the name of the property to search on
	 * @param value - the value you want to include or ALL if you want to include property
	 * @param retrieveMultipleAs - How to return multiple values, RETRIEVE_MULTIPLE_AS_LIST or RETRIEVE_MULTIPLE_AS_SINGLE
	 */
	public void includeMultiple(String propertyName, Object value, int retrieveMultipleAs) {
		
		includeMultiple(propertyName, value, retrieveMultipleAs, -1);
	}
	
	/**
	 * Adds a property and it's value to the search criteria. You can pass "ALL" to get all values
	 * of a property or "NULL" to get null values of a property
	 * @param propertyName - the name of the property to search on
	 * @param value - the value you want to include or ALL if you want to include property
	 * @param retrieveMultipleAs - How to return multiple values, RETRIEVE_MULTIPLE_AS_LIST or RETRIEVE_MULTIPLE_AS_SINGLE
	 * @param order - the sort position of the property, or -1 to append it
	 */
	public void includeMultiple(String propertyName, Object value, int retrieveMultipleAs, int order) {
		
		include(propertyName, value, order);
		// Must come after include, which would otherwise reset the mode to single.
		this.retrieveMultipleAs.put(propertyName, new Integer(retrieveMultipleAs));
	}
	
	/**
	 * Returns the first matching position found, in no particular order, or -1 when the property
	 * has no position.
	 */
	public int getSortOrder(String propertyName) {
		List sortValues = Arrays.asList(sortOrder.keySet().toArray(new Integer[0]));

		for (int i = 0;  i < sortValues.size(); i++) {
			if (sortOrder.get(sortValues.get(i)).equals(propertyName)) {
				return ((Integer)sortValues.get(i)).intValue();
			}
		}
		return -1;
	}
	
	/**
	 * Does not remove an older position of the same property; getIncludedProperties removes the
	 * repeat, keeping the lowest position.
	 */
	public void setSortOrder(String propertyName, int order) {
		sortOrder.put(new Integer(order), propertyName);
	}
	
	public List getIncludedProperties() {

		List reporderedList = new ArrayList();
		List sortValues = Arrays.asList(sortOrder.keySet().toArray(new Integer[0]));
		Collections.sort(sortValues);
		for (int i = 0; i < sortValues.size(); i++) {
			if (!reporderedList.contains(sortOrder.get(sortValues.get(i)))){
				reporderedList.add(sortOrder.get(sortValues.get(i)));
			}
		}
	
		return reporderedList;
	}
	
	public List getSearches() {
		// Snapshot of keys in HashMap order, which callers must not treat as meaningful.
		return Arrays.asList(searches.keySet().toArray(new Object[0]));
	}
	
	public Object getSearchValue (String property) {

		return searches.get(property);
	}
	
	public List getIncludedProperties(boolean getMultiples) {

		List tempList = getIncludedProperties();
		List retList = new ArrayList();
		
		for (int i = 0; i < tempList.size(); i++) {
			String tempValue = (String)tempList.get(i);
			// true selects only properties in list mode, false selects all the rest, so the two
			// calls split the included set.
			if (getMultiples && getRetrieveAs(tempValue) == RETRIEVE_MULTIPLE_AS_LIST) {
				retList.add(tempValue);
			}
			else if (!getMultiples && getRetrieveAs(tempValue) != RETRIEVE_MULTIPLE_AS_LIST) {
				retList.add(tempValue);
			}
		}
		return retList;
	}
	
	/**
	 * Returns the value you have asked for on this property
	 * @param property - name of the property to search on
	 * @return - the value of the property that was passed in
	 */
	public Object getIncludeValue (String property) {
		return this.includes.get(property);	
	}
	
	/**
	 * Returns a flag as to how this property should be returned if multiple
	 * objects are return as a value of this property
	 * @param property - The propert to find out what to do with
	 * @return - RETRIEVE_MULTIPLE_AS_LIST or RETRIEVE_MULTIPLE_AS_SINGLE
	 */
	public int getRetrieveAs (String property) {
		Object value = retrieveMultipleAs.get(property);
		
		if (value != null) {
			return ((Integer)value).intValue();
		}
		
		return SearchCriteria.RETRIEVE_MULTIPLE_AS_SINGLE;
	}
	
	/**
	 * Clones the object and returns the coppied informatio to the caller
	 */
	public synchronized Object clone() {
		SearchCriteria returnSC = new SearchCriteria();
		
		// Value lists in includes are copied, as in searches below, so the clone is independent.
		HashMap newIncludes = (HashMap)includes.clone();
		Iterator itInc = includes.keySet().iterator();
		while (itInc.hasNext()) {
			Object incProp = itInc.next();
			if (newIncludes.get(incProp) instanceof ArrayList) {
				newIncludes.put(incProp, ((ArrayList)newIncludes.get(incProp)).clone());
			}
		}
		returnSC.includes = newIncludes;
		
		//searches: value lists are copied so the clone can be modified independently
		HashMap newSearches = new HashMap();
		Iterator itKey = searches.keySet().iterator();
		while (itKey.hasNext()) {
			Object currentProp = itKey.next();
			if (currentProp instanceof String) {
				Object prop = searches.get(currentProp);
				// Only ArrayList values are copied, so adding search values to the clone does not
				// change the original.
				if (prop instanceof ArrayList) {
					ArrayList prop2 = (ArrayList)prop;
					newSearches.put(currentProp, prop2.clone());
				}
				else {
					newSearches.put(currentProp, prop);
				}
			}
		}
		returnSC.searches = newSearches;
		
		//retrieveMultipleAs
		HashMap newRetrieveMultiples = (HashMap)retrieveMultipleAs.clone();
		returnSC.retrieveMultipleAs = newRetrieveMultiples;
		
		//sortOrder
		HashMap newSortMap = (HashMap)sortOrder.clone();
		returnSC.sortOrder = newSortMap;
		
		return returnSC;
	}
	
	public String toString() {
		String retString = "";
		 	
	 	List includedProps = this.getIncludedProperties();
	 	for (int i = 0; i < includedProps.size(); i++) {
	 		retString = retString + includedProps.get(i);
	 		if ( i < includedProps.size() - 1 ) {
	 			retString = retString + "\n";
	 		}
	 	}
	 	System.out.println("");
	 	
	 	includedProps = this.getIncludedProperties();
	 	for (int i = 0; i < includedProps.size(); i++) {
	 		// The second pass repeats the property names, each followed by its include value.
	 		retString = retString + includedProps.get(i) + ": " + this.getIncludeValue((String)includedProps.get(i));
	 		if ( i < includedProps.size() - 1 ) {
	 			retString = retString + "\n";
	 		}
	 	}
	 	
	 	return retString;
	}

}
