package com.ibm.nlutools.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Search and include rules for a query. sortOrder maps an order number to a property name, and
 * that order decides the output sequence.
 */
public class SearchCriteria implements Cloneable{

  public static final String ALL = "__CRITERIA_ALL";

  public static final String NULL = "__CRITERIA_NULL";
  
  public static final int RETRIEVE_MULTIPLE_AS_LIST = 1;
  
  public static final int RETRIEVE_AS_DEFAULT = -1;

  public static final int RETRIEVE_MULTIPLE_AS_SINGLE = 0;
  
  public HashMap retrieveMultipleAs = new HashMap();

  public HashMap includes = new HashMap();

  public HashMap searches = new HashMap();

  public HashMap sortOrder = new HashMap();

  /**
   * Includes a given root key or property in the results, placed after the
   * properties already included.
   */
  public void include(String key, Object value){
  	include(key, value, RETRIEVE_AS_DEFAULT);
  }
  
  
  
  /**
   * Allows a root key or property to be used for searching. Values given for
   * the same key are collected in a list. A null value is stored as NULL and
   * ALL is ignored.
   */
  public void setSearch(String key, Object value) {
    // Values build up in a list. A NULL entry is replaced by a fresh list once a real value
    // arrives. A real value followed by NULL becomes plain NULL.
    if (value == null)
      searches.put(key, NULL);
    else if (value.equals(NULL))
      searches.put(key, value);
    else if (value.equals(ALL))
      return;
    else {
        Object current = searches.get(key);
        if((current != null) && !(current instanceof List)){
          List l = new ArrayList();
          l.add(value);
          searches.put(key, l);
        } else{
          List l = (List)searches.get(key);
          if(l == null)
            l = new ArrayList();
          l.add(value);
          searches.put(key, l);
        }
    }
  }

  /**
   * Search keys come first, then included properties not already listed, so there are no
   * duplicates.
   */
  public List getAllProps(){
  	List searches = getSearches();
  	List includes = getIncludedProperties();
  	List all = new ArrayList();
  	
  	for(int i = 0; i < searches.size(); i++)
  		all.add(searches.get(i));
  			
  	for(int i = 0; i < includes.size(); i++){
  		if(!all.contains(includes.get(i)))
  			all.add(includes.get(i));
  	}
  	return all;
  }
  /**
   * Includes a given root key or property in the results at the given sort
   * order.
   */
  public void include(String key, Collection value, int order) {
    include(key, (Object) value, order);
  }

  /**
   * Allows a root key or property to be used for searching.
   */
  public void setSearch(String key, Collection value) {
    setSearch(key, (Object) value);
  }

  /**
   * Includes a given root key or property in the results at the given sort
   * order. RETRIEVE_AS_DEFAULT places it after the highest existing order.
   * The property is also added to the searches.
   */
  public void include(String key, Object value, int order) {
  	// Default order is the highest existing order plus one. For example, with orders {0, 3} it
  	// becomes 4. With no orders it is 0.
  	if(order == RETRIEVE_AS_DEFAULT){
  		List l = Arrays.asList(sortOrder.keySet().toArray(new Integer[0]));
  		int next = 0;
  		if(l.size() > 0){
  			Collections.sort(l);
  			next = ((Integer)l.get(l.size() - 1)).intValue() + 1;
  		}
    	include(key, value, next);
    	return;
    }
  	if (value == null)
        includes.put(key, NULL);
      else if (!(value.equals(ALL) || value.equals(NULL))) {
      	Object current = includes.get(key);
        if((current != null) && !(current instanceof List)){
          List l = new ArrayList();
          l.add(value);
        	includes.put(key, l);
        } else {
          List l = (List)includes.get(key);
          if(l == null)
            l = new ArrayList();
          l.add(value);
          includes.put(key, l);
        }	
      } else
          includes.put(key, value);
        
      if(order != RETRIEVE_AS_DEFAULT)
      	sortOrder.put(new Integer(order), key);

      // Resets the retrieve mode to single. includeMultiple overrides this afterwards, so that
      // order matters.
      retrieveMultipleAs.put(key, new Integer(RETRIEVE_MULTIPLE_AS_SINGLE));
      setSearch(key, value);
    
  }

  /**
   * 
   * Calls include and sets how multiple values of the property are
   * retrieved. The property is placed after the properties already included.
   * 
   * @param key
   * @param value
   * @param retrieveAs
   */
  public void includeMultiple(String key, Object value, int retrieveAs) {
  	includeMultiple(key, value, retrieveAs, RETRIEVE_AS_DEFAULT);
  }
  
  /**
   * 
   * Calls include and sets how multiple values of the property are
   * retrieved.
   * 
   * @param key
   * @param value
   * @param retrieveAs
   * @param order
   */
  public void includeMultiple(String key, Object value, int retrieveAs, int order) {
    include(key, value, order);
    retrieveMultipleAs.put(key, new Integer(retrieveAs));  	
  }
  
  /**
   * Returns the current sorting order of a property. The value
   * -1 (RETRIEVE_AS_DEFAULT) means that no sorting order has
   * been specified.
   * 
   * @param property
   */
  public int getSortOrder(String property){
  	List l = Arrays.asList(sortOrder.keySet().toArray(new Integer[0]));
  	for(int i = 0; i < l.size(); i++){
  		if(sortOrder.get(l.get(i)).equals(property))
  			return ((Integer)l.get(i)).intValue();
    }
    return RETRIEVE_AS_DEFAULT;
  }
  
  public void setSortOrder(String property, int order){
  	sortOrder.put(new Integer(order), property);  	
  }
  
  /**
   * Names in ascending order, keeping only the first place of any name placed twice.
   */
  public List getIncludedProperties(){
    List l = new ArrayList();

    List idx = Arrays.asList(sortOrder.keySet().toArray(new Integer[0]));
    Collections.sort(idx);
    for (int i = 0; i < idx.size(); i++){
      if(!l.contains(sortOrder.get(idx.get(i))))
        l.add(sortOrder.get(idx.get(i)));
    }
    return l;
  }

  public List getSearches() {
    return Arrays.asList(searches.keySet().toArray());
  }

  public Object getSearchValue(String search) {
    return searches.get(search);
  }

  /**
   * Get included properties that will be retrieved as a single value or list
   * of values based on the value of multiple
   * 
   * @param multiple
   */
  public List getIncludedProperties(boolean multiple) {
    List result = getIncludedProperties();
    List returnList = new ArrayList();
    for (int i = 0; i < result.size(); i++) {
      String name = (String) result.get(i);
      // Anything not set to RETRIEVE_MULTIPLE_AS_LIST counts as single, including properties that
      // were never included.
      if (multiple && getRetrieveAs(name) == RETRIEVE_MULTIPLE_AS_LIST)
        returnList.add(name);
      else if (!multiple && getRetrieveAs(name) != RETRIEVE_MULTIPLE_AS_LIST)
        returnList.add(name);
    }

    return returnList;
  }

  /**
   * Returns the include value for a property
   * 
   * @param include
   */
  public Object getIncludeValue(String include) {
    return includes.get(include);
  }

  public int getRetrieveAs(String include) {
    Object val = retrieveMultipleAs.get(include);
    if (val != null)
      return ((Integer) val).intValue();
    else
      return RETRIEVE_MULTIPLE_AS_SINGLE;

  }

  /**
   * The search lists are copied, with VocabSearch and ExtensionSearch elements cloned, and so are
   * the include value lists. Only String keys are copied. The other maps are shallow copies.
   */
  public synchronized Object clone() {
    SearchCriteria sc = new SearchCriteria();
    sc.includes = (HashMap) this.includes.clone();
    Iterator incIt = this.includes.keySet().iterator();
    while(incIt.hasNext()) {
      Object incKey = incIt.next();
      if(sc.includes.get(incKey) instanceof ArrayList) //include() adds to this list: copy it
        sc.includes.put(incKey, ((ArrayList)sc.includes.get(incKey)).clone());
    }
    sc.searches = new HashMap();
    Iterator it = this.searches.keySet().iterator();
    Object key, newValue;
    while(it.hasNext()) {
      key = it.next();
      if(key instanceof String) {
	newValue = this.searches.get(key);
        if(newValue instanceof ArrayList) { //clone the ArrayList underneath as well
          newValue = cloneHelper((ArrayList)newValue);
	  sc.searches.put(key, ((ArrayList)newValue).clone());
	} else
	  sc.searches.put(key, newValue);
      }
    }
    sc.retrieveMultipleAs = (HashMap)this.retrieveMultipleAs.clone();
    sc.sortOrder = (HashMap)this.sortOrder.clone();
    return sc;
  }
  
  /**
   * Copies the list once a non-list element is met. Nested lists are cloned but written back into
   * the current list, and that may still be the original.
   */
  protected ArrayList cloneHelper(ArrayList a) {
    boolean isCopy = false;
    ArrayList arrList;
    if(a.size() == 0)
      return new ArrayList(a);
    arrList = a;
    int i, max = arrList.size();
    Object element;
    for(i = 0; i < max; ++i) {
      element = arrList.get(i);
      if(element instanceof ArrayList) { // nested list
        arrList.set(i, cloneHelper((ArrayList)element));
      } else {
        if(!isCopy) {
          arrList = new ArrayList(arrList);
          isCopy = true;
        }
        if(element instanceof VocabSearch) 
          arrList.set(i, ((VocabSearch)element).clone());
        else if(element instanceof ExtensionSearch)
          arrList.set(i, ((ExtensionSearch)element).clone());
      }
    }
    return arrList; //still point to orig if not copy yet
  }
  
  /**
   * Lists the included names, then each name with its value. There is no newline between the two
   * sections.
   */
  public String toString() {
    String returnVal = "";
    List props = getIncludedProperties();
    for (int i = 0; i < props.size(); i++) {
      returnVal += props.get(i);
      if (i < props.size() - 1)
        returnVal += "\n";
    }
    props = getIncludedProperties();
    for (int i = 0; i < props.size(); i++) {
      returnVal += props.get(i) + ": " + this.getIncludeValue((String) props.get(i));
      if (i < props.size() - 1)
        returnVal += "\n";
    }
    return returnVal;
  }
  
}
