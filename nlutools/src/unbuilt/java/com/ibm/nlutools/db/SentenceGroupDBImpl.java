package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A group of sentences.
 * <p>
 * A sentence group holds the attribute values it was built from and can return any property
 * that it knows about.  If the value has already been retrieved it is returned directly,
 * otherwise the database and the known attribute values are used to compute the property.
 */


class SentenceGroupDBImpl implements SentenceGroup {


  /**
   * The sentence count is set through setCount, not derived from the attribute values.
   */
  private int count;
  private AttributeValues values;
  private AttributeValues multipleValues;
  private Data data;
  private SearchCriteria search;


  public SentenceGroupDBImpl() {
    values = new AttributeValues();
    multipleValues = new AttributeValues();
  }


  /**
   * Retrieves the data that this sentence group is built from.
   *
   * @return the data that this sentence group is built from.
   */
  public Data getData() {
    return data;
  }


  /**
   * The number of sentences in this sentence group.
   *
   * @return the number of sentences
   */
  public int getCount() {
    return count;
  }


  public SearchCriteria getSearchCriteria() throws DataAccessException {
    return search;
  }


  public void setSearchCriteria(SearchCriteria c) throws DataAccessException {
    search = c;
  }


  /**
   * Returns the value of a property.
   * <p>
   * For primary and secondary properties the value is returned as retrieved; for any
   * other property a single value is wrapped in a list.
   * 
   * @param propertyName the name of the property to be retrieved.
   * @return the property value.
   */
  public Object get(String propertyName) throws DataAccessException {
    if (isPrimaryProperty(propertyName) || isSecondaryProperty(propertyName)) {
      PropertyResult pr = data.getProperty(propertyName);
      return get(propertyName, true);
    } else {
      // Other properties always come back as a collection. A single "x" becomes ["x"], and a null
      // result becomes [null].
      Object obj = get(propertyName, true);
      if (obj instanceof Collection)
        return obj;
      else {
        List list = new ArrayList();
        list.add(obj);
        return list;
      }
    }
  }


  /**
   * Get the property value.
   * <p>
   * Collections are returned as sorted lists.
   *
   * @param name the name of the property to be retrieved.
   * @param mustExist whether a value already held by this sentence group may be used
   */
  public Object get(String name, boolean mustExist) throws DataAccessException {
    Object obj = null;
    // retrieve-as mode 1 reads from the multi-valued cache only
    if (search.getRetrieveAs(name) == 1) {
      if (multipleValues.hasAttribute(name) && mustExist)
        obj = multipleValues.getValue(name);
      else
        obj = null;
    } else if (values.hasAttribute(name) && mustExist)
      obj = values.getValue(name);
    else {
      if (isPrimaryProperty(name) || isSecondaryProperty(name)) {
        Object res = data.get(name, values);
        PropertyResult pr = data.getProperty(name);
        // If a multi-valued property comes back as one object, it is wrapped so callers always see
        // a collection for that property.
        if (pr.multipleValues() && !(res instanceof Collection)) {
          obj = new ArrayList();
          ((List) obj).add(res);
        } else
          obj = res;
      } else
        obj = data.get(name, values);      
    }

    // Collections are returned as a new sorted ArrayList, never as the cached collection itself.
    // The elements must be mutually Comparable, or Arrays.sort throws ClassCastException.
    if (obj instanceof Collection) {
      Object array[] = ((Collection) obj).toArray();
      Arrays.sort(array);
      obj = new ArrayList();
      for (int i = 0; i < array.length; i++)
        ((ArrayList) obj).add(array[i]);
      return obj;
    }
    else
      return obj;
  }


  /**
   * Expand search for property.
   * <p>
   * This command is used to refine a search to include a property.  The sentence
   * group's attribute values that are not already determined by keys form constraints
   * for the new search.
   * 
   * @param name the property to be added to the list of attributes that are searched for.
   * @return the new sentence buffer resulting from the refined request.
   */
  public SentenceBuffer expand(String name) throws DataAccessException {
    SearchCriteria search = new SearchCriteria();
    List list = values.getAttributeNames();
    for (int i = 0; i < list.size(); ++i) {
      String attribute = list.get(i).toString();
      PropertyResult pr = data.getProperty(attribute);
      // Attributes whose keys this group already holds add no new constraint, so they are left out
      // of the search.
      if (!containsKeys(attribute))
        search.include(attribute, values.getValue(attribute));
    }
    // The new property is requested with all of its values.
    search.include(name, "__CRITERIA_ALL");

    SentenceBuffer res = data.getSentences(search);
    return res;
  }
  

  /**
   * Expand search for property list.
   * <p>
   * This command is used to refine a search to include a list of properties.  The
   * sentence group's attribute values that are not already determined by keys form
   * constraints for the new search.
   * 
   * @param names the properties to be added to the list of attributes that are searched for.
   * @return the new sentence buffer resulting from the refined request.
   */
  public SentenceBuffer expand(List names) throws DataAccessException {
    SearchCriteria search = new SearchCriteria();
    // The group's constraints are added again for each name. With an empty names list the search
    // carries no constraints at all.
    for (int i = 0; i < names.size(); ++i) {
      String name = (String) names.get(i);
      List list = values.getAttributeNames();
      for (int j = 0; j < list.size(); ++j) {
        String attribute = list.get(j).toString();
        if (!containsKeys(attribute))
          search.include(attribute, values.getValue(attribute));
      }
      search.include(name, "__CRITERIA_ALL");
    }

    SentenceBuffer res = data.getSentences(search);
    return res;
  }
  

  /**
   * Expand search for a set of properties.
   * <p>
   * This command is used to refine the given search with all of the sentence
   * group's attribute values.
   * 
   * @param search the search criteria to be refined.
   * @return the new sentence buffer resulting from the refined request.
   */
  public SentenceBuffer expand(SearchCriteria search) throws DataAccessException {
    // Unlike the other expand methods, this one adds every held attribute, including those
    // determined by keys. The caller's criteria object is modified in place.
    List list = values.getAttributeNames();
    for (int i = 0; i < list.size(); ++i) {
      String attribute = list.get(i).toString();
      PropertyResult pr = data.getProperty(attribute);
      search.include(attribute, values.getValue(attribute));
    }

    SentenceBuffer res = data.getSentences(search);
    return res;
  }
  
  
  /**
   * Returns a property value computed from the sentence group's attribute values.
   * <p>
   * Multi-valued properties that have already been retrieved are returned from
   * the cache.
   * 
   * @param name the name of the property whose value is to be retrieved.
   * @return the property value.
   */
  public Object getByKeys(String name) throws DataAccessException {
    Object obj = null;
    PropertyResult pr = data.getProperty(name);
    if (pr.multipleValues() && multipleValues.hasAttribute(name))
      obj = multipleValues.getValue(name);
    else
      obj = data.get(name, values);
    return obj;
  }
  

  /** 
   * Set the value of a property for this sentence group.
   */
  public void set(String name, Object value) throws DataAccessException {
    // data.set receives a new AttributeValues built from values, not the values field itself.
    AttributeValues v = new AttributeValues(values);
    data.set(name, v, value);

    // Set value in values if it has already been retrieved
    if (values.contains(name))
      values.setValue(name, value);
  }


  /**
   * Set the value of multi-valued property for this sentence group.
   */
  public void setMultiple(String name, Collection values) throws DataAccessException {
    try {
      // Make changes to the database
      data.setMultiple(name, this.values, values);

      // Set value in multipleValues if it has already been retrieved
      if (multipleValues.contains(name))
        multipleValues.setValue(name, values);

      // If we set the ACTION property, then recompute ACTION_COUNT
      if (name.equals("ACTION") && this.values.contains("ACTION_COUNT")) {
        // ACTION_COUNT is recomputed only when it is already cached. It is recounted by re-reading
        // ACTION, which now reflects the change just made.
        Object obj = get("ACTION");
        if (obj instanceof Collection)
          this.values.setValue("ACTION_COUNT", new Integer(((Collection) obj).size()));
        else
          this.values.setValue("ACTION_COUNT", new Integer(1));
      }
    } catch(DataAccessException e) {
      throw e;
    }
  }


  /**
   * Add an instance of a property to the class.
   * <p>
   * The property must support multiple values and the sentence group must
   * contain valid keys for it.
   */
  public void add(String name, Object value) throws DataAccessException {
    PropertyResult pr = data.getProperty(name);
    if (!pr.multipleValues())
      throw new DataAccessException("Cannot add property value, this property does not support multiple values");
    // Only properties whose keys this group determines can take new values. The multi-valued check
    // runs first, so its message wins when both checks fail.
    if (!isPrimaryProperty(name))
      throw new DataAccessException("Sentence group must contain valid keys to set property " + name);
    
    try {
      // Make changes to the database
      data.add(name, value, values, new AttributeValues());

      // Add value in multipleValues if it has already been retrieved
      if (multipleValues.contains(name)) {
        // The cached collection is changed in place, so it must support add.
        Collection values = (Collection) multipleValues.getValue(name);
        values.add(value);
        multipleValues.setValue(name, values);
      }

      // If we add an ACTION then increment ACTION_COUNT
      if (name.equals("ACTION") && values.contains("ACTION_COUNT")) {
        // ACTION_COUNT must be cached as an Integer.
        int count = ((Integer) values.getValue("ACTION_COUNT")).intValue();
        values.setValue("ACTION_COUNT", new Integer(count + 1));
      }
    } catch(DataAccessException e) {
      throw e;
    }
  }


  /**
   * Remove an instance of a property from the class.
   * <p>
   * The sentence group must contain valid keys for the property.
   */
  public void remove(String name, Object value) throws DataAccessException {
    if (!isPrimaryProperty(name))
      throw new DataAccessException("Sentence group must contain valid keys to set property " + name);
    
    data.remove(name, values, value);

    // Remove value from multipleValues if it has already been retrieved
    if (multipleValues.contains(name)) {
      Collection cached = (Collection) multipleValues.getValue(name);
      cached.remove(value);
      multipleValues.setValue(name, cached);
    }

    // If we remove an ACTION then decrement ACTION_COUNT
    if (name.equals("ACTION") && values.contains("ACTION_COUNT")) {
      int count = ((Integer) values.getValue("ACTION_COUNT")).intValue();
      values.setValue("ACTION_COUNT", new Integer(count - 1));
    }
  }


  /**
   * Sets the Data object used by this SentenceGroup.
   *
   * @param d the Data object that created this SentenceGroup.
   */
  void setData(Data d) {
    this.data = d;
  }


  /**
   * Sets the single-valued property result identified by propertyName to the specified value.
   * This method is used to reduce the number of queries needed to retrieve the data
   * when constructing sentences.
   */
  void setPropertyValueResult(String propertyName, Object value) {
    values.setValue(propertyName, value);
  }

    
  /**
   * Sets the single-valued property result identified by propertyName to the specified value.
   * This method is used to reduce the number of queries needed to retrieve the data
   * when constructing sentences.
   */
  void setPropertyValueResult(String propertyName, int value) {
    setPropertyValueResult(propertyName, new Integer(value));
  }

      
  /**
   * Adds a property result to the sentence builder's cache of values for a multi-valued property.
   */
  void addMultiplePropertyValueResult(String name, Object value) {
    // A missing cache entry starts a new list. An existing entry must be a List.
    List list = (List) multipleValues.getValue(name);
    if (list == null)
      list = new ArrayList();
    list.add(value);
    multipleValues.setValue(name, list);
  }

    
  /**
   * Sets the cached collection of property results for a multi-valued property.
   */
  void setMultiplePropertyValueResult(String name, Collection value) {
    multipleValues.setValue(name, value);
  }


  void setCount(int count) {
    this.count = count;
  }
  
    
  Map getValuesMap() {
    return values.getMap();
  }


  public Collection getPrimaryProperties() throws DataAccessException {
    List properties = new ArrayList();
    Collection allProperties = data.getProperties();

    Iterator it = allProperties.iterator();
    while (it.hasNext()) {
      PropertyResult pr = (PropertyResult) it.next();
      String name = pr.getName();
      if (isPrimaryProperty(pr.getName()))
        properties.add(pr);
    }

    return properties;
  }


  public Collection getSecondaryProperties() throws DataAccessException {
    List properties = new ArrayList();
    Collection allProperties = data.getProperties();

    Iterator it = allProperties.iterator();
    while (it.hasNext()) {
      PropertyResult pr = (PropertyResult) it.next();
      if (isSecondaryProperty(pr.getName()))
        properties.add(pr);
    }

    return properties;
  }


  public Collection getAmbiguousProperties() throws DataAccessException {
    List properties = new ArrayList();
    Collection allProperties = data.getProperties();
    Collection primaryProperties = getPrimaryProperties();
    Collection secondaryProperties = getSecondaryProperties();

    // Ambiguous properties are those that are not primary or secondary properties
    Iterator it = allProperties.iterator();
    while (it.hasNext()) {
      PropertyResult pr = (PropertyResult) it.next();
      // This relies on PropertyResult equality to match the entries returned by separate
      // getProperties calls.
      if (primaryProperties.contains(pr))
        continue;
      if (secondaryProperties.contains(pr))
        continue;
      properties.add(pr);
    }

    return properties;
  }


  /**
   * A property is primary when this group holds its value or all of its keys are determined.
   */
  public boolean isPrimaryProperty(String name) throws DataAccessException {
    if (values.contains(name))
      return true;

    if (containsKeys(name))
      return true;
    
    return false;
  }


  /**
   * Whether the property's keys are all known to this sentence group, directly or
   * through single-valued keys that are themselves determined.
   */
  private boolean containsKeys(String name) throws DataAccessException {
    PropertyResult property = data.getProperty(name); 

    // Virtual properties, and properties keyed by ROOT, are never determined by keys and so never
    // become primary through this path.
    if (property.isVirtual())
      return false;

    List keys = property.getKeys();
    List remainingKeys = new ArrayList();

    if (keys.contains("ROOT"))
      return false;
    
    // A key counts as known when this group already holds a value for it. For example, keys [A, B]
    // with only A held leave [B] to be resolved below.
    for (int i = 0; i < property.getKeys().size(); ++i) {
      if (!values.contains((String) property.getKeys().get(i)))
        remainingKeys.add(property.getKeys().get(i));
    }
    
    if (remainingKeys.size() == 0)
      return true;
    
    boolean contains = true;
    // A missing key can be derived only when it is single-valued and its own keys are known in
    // turn. A single multi-valued missing key makes the whole property undetermined. The recursion
    // follows the key chain until every branch ends in held values.
    for (int i = 0; i < remainingKeys.size(); ++i) {
      PropertyResult pr = data.getProperty((String) remainingKeys.get(i));
      if (pr.multipleValues())
        return false;
      contains = contains && containsKeys((String) remainingKeys.get(i));
    }
    
    return contains;
  }


  /**
   * No property is secondary here, so every property that is not primary counts as ambiguous.
   */
  public boolean isSecondaryProperty(String name) throws DataAccessException {
    return false;
  }


  public String toString() {
    String s = "COUNT: " + count + "\n";
    s+= values.toString();
    return s;
  }


  /**
   * The hash uses only values, while equals also compares multipleValues. Equal groups therefore
   * still hash equally.
   */
  public int hashCode() {
    return values.hashCode();
  }


  public boolean equals(Object object) {
    return (object instanceof SentenceGroupDBImpl) &&
           values.equals(((SentenceGroupDBImpl) object).values) &&
           multipleValues.equals(((SentenceGroupDBImpl) object).multipleValues);
  }


  /**
   * Sets a value in this sentence group's attribute values.
   *
   * @param property the property whose value is set
   * @param object the value that is set for that property
   */
  public void updateValuesMap(String property, Object object) {
    values.setValue(property, object);
  }
}
