/*
 * Represents one grouped result row and routes every read and write to the shared Data object. The
 * row's own values serve as the lookup keys for those calls. values holds the single property
 * values, and multipleValues holds prefetched lists for multi-valued properties. The
 * package-private setters fill a group; setData and setSearchCriteria must be called before get,
 * expand or the property checks, because those dereference data and search. set, setMultiple, add
 * and remove write to Data first, then patch the cached maps and keep ACTION_COUNT in step when
 * ACTION changes.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SentenceGroupDBImpl implements SentenceGroup {

	private int count;
	private Data data;
	/**
	 * Single-valued results by property name; they are also the keys passed to Data, and they
	 * alone decide hashCode.
	 */
	private AttributeValues values = new AttributeValues();
	/**
	 * Lists for multi-valued properties, merged over the single values only by set, add and the
	 * last branch of get(String, boolean).
	 */
	private AttributeValues multipleValues = new AttributeValues();
	/**
	 * Supplies the retrieve mode per property; get(String, boolean) dereferences it on every call.
	 */
	private SearchCriteria search;

	public Data getData() {
		return data;
	}

	public int getCount() {
		return count;
	}


	public SearchCriteria getSearchCriteria() throws DataAccessException {
		return this.search;
	}

	public void setSearchCriteria(SearchCriteria search) throws DataAccessException {
		this.search = search;
	}

	/**
	 * For a property resolvable from this group's keys, returns get(name, true) unchanged;
	 * otherwise any non-Collection result, even null, is wrapped, so null comes back as [null].
	 */
	public Object get(String propertyName) throws DataAccessException {
		Object value = null;
		if (isPrimaryProperty(propertyName) || isSecondaryProperty(propertyName)) {
			data.getProperty(propertyName);
			value = get(propertyName, true);
		}
		else {
			value = get(propertyName, true);
			if (!(value instanceof Collection)) {
				List temp = new ArrayList();
				temp.add(value);
				value = temp;
			}
		}
		return value;
	}

	/**
	 * Looks in order at the multi-value cache when the search asks for a list, then the
	 * single-value cache, then Data with the single values as keys, and finally Data with both
	 * maps merged; preFetch false skips both caches.
	 */
	public Object get(String propertyName, boolean preFetch) throws DataAccessException {
		Object value = null;
		// A retrieve mode of RETRIEVE_MULTIPLE_AS_LIST reads only the prefetched multi-value map;
		// if nothing is cached, the result is null and no query runs.
		if (search.getRetrieveAs(propertyName) == SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST) {
			if (multipleValues.hasAttribute(propertyName) && preFetch) {
				value = multipleValues.getValue(propertyName);
			}
		}
		else if (this.values.hasAttribute(propertyName) && preFetch) {
			value = this.values.getValue(propertyName);
		}
		else if (isPrimaryProperty(propertyName) || isSecondaryProperty(propertyName)) {
			// The property is resolvable from the keys, so only the single values go to Data; a
			// multi-valued property answered with a scalar is wrapped, e.g. "a" becomes ["a"].
			Object temp = data.get(propertyName, this.values);
			if (data.getProperty(propertyName).multipleValues() && !(temp instanceof Collection)) {
				value = new ArrayList();
				((List)value).add(temp);
			}
			else
				value = temp;
		}
		else {
			// Each multi-valued list overwrites any single value of the same name in this merged
			// copy.
			AttributeValues temp = new AttributeValues(this.values);
			List multipleKeys = this.multipleValues.getAttributeNames();
			int size = multipleKeys.size();
			for (int i = 0; i < size; i++) {
				Object key = multipleKeys.get(i);
				temp.setValue(key, this.multipleValues.getValue(key));
			}
			value = data.get(propertyName, temp);
		}
		// Any Collection is copied into a new sorted ArrayList, e.g. [c, a, b] returns as [a, b,
		// c]; Arrays.sort throws ClassCastException if the elements are not mutually Comparable.
		if (value instanceof Collection) {
			Object [] values = ((Collection)value).toArray();
			Arrays.sort(values);
			value = new ArrayList();
			for (int i = 0; i < values.length; i++)
				((ArrayList)value).add(values[i]);
		}
		return value;
	}

	/**
	 * Keeps each cached value whose property cannot be derived from the other keys, then asks for
	 * all values of propertyName. Example: with values {A=1, B=2}, A keyed by ROOT and B keyed
	 * only by A, B is skipped and the criteria are A=1 plus propertyName=ALL.
	 */
	public SentenceBuffer expand(String propertyName) throws DataAccessException {
		SearchCriteria criteria = new SearchCriteria();
		List keys = this.values.getAttributeNames();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i).toString();
			data.getProperty(key);
			if (!containsKeys(key)) {
				Object value = this.values.getValue(key);
				criteria.include(key, value);
			}
		}
		criteria.include(propertyName, SearchCriteria.ALL);
		return data.getSentences(criteria);
	}

	/**
	 * Applies the same key filter as expand(String), rerun once per listed name, and sets every
	 * listed property to ALL in one criteria object.
	 */
	public SentenceBuffer expand(List propertyNames) throws DataAccessException {
		SearchCriteria criteria = new SearchCriteria();
		for (int i = 0; i < propertyNames.size(); i++) {
			String property = (String)propertyNames.get(i);
			List keys = this.values.getAttributeNames();
			for (int j = 0; j < keys.size(); j++) {
				String key = keys.get(j).toString();
				if (!containsKeys(key)) {
					Object value = this.values.getValue(key);
					criteria.include(key, value);
				}
			}
			criteria.include(property, SearchCriteria.ALL);
		}
		return data.getSentences(criteria);
	}

	/**
	 * Adds every cached single value to the caller's criteria object with no key filtering, then
	 * runs the search.
	 */
	public SentenceBuffer expand(SearchCriteria criteria) throws DataAccessException {
		List keys = this.values.getAttributeNames();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i).toString();
			data.getProperty(key);
			Object value = this.values.getValue(key);
			criteria.include(key, value);
		}
		return data.getSentences(criteria);
	}

	/**
	 * Uses the multi-value cache only for a multi-valued property that is already cached;
	 * otherwise it queries Data with the single values alone and, unlike get, neither wraps nor
	 * sorts.
	 */
	public Object getByKeys(String propertyName) throws DataAccessException {
		Object value = null;
		if (data.getProperty(propertyName).multipleValues() && multipleValues.hasAttribute(propertyName)) {
			value = multipleValues.getValue(propertyName);
		}
		else {
			value = data.get(propertyName, this.values);
		}
		return value;
	}

	/**
	 * Writes through Data with single and multi values merged as keys, then updates the cache only
	 * when the property is already present, so set never adds a cache entry.
	 */
	public void set(String propertyName, Object valueOrKey) throws DataAccessException {
		AttributeValues temp = new AttributeValues(this.values);
		List multipleKeys = this.multipleValues.getAttributeNames();
		int size = multipleKeys.size();
		for (int i = 0; i < size; i++) {
			Object key = multipleKeys.get(i);
			temp.setValue(key, this.multipleValues.getValue(key));
		}
		data.set(propertyName, temp, valueOrKey);
		if (this.values.contains(propertyName)) {
			this.values.setValue(propertyName, valueOrKey);
		}
	}

	public void setMultiple(String propertyName, Collection valuesOrKeys) throws DataAccessException {
		try {
			// Unlike set and add, Data receives only the single values as keys here.
			data.setMultiple(propertyName, this.values, valuesOrKeys);
			if (multipleValues.contains(propertyName)) {
				this.multipleValues.setValue(propertyName, valuesOrKeys);
			}
			// A group that reads the property as a single value shows the new first value.
			if (this.values.contains(propertyName) && !valuesOrKeys.isEmpty()) {
				this.values.setValue(propertyName, valuesOrKeys.iterator().next());
			}
			// Re-reads ACTION through get, which may be served from the caches just updated; a
			// Collection counts as its size and anything else counts as 1.
			if (propertyName.equals("ACTION") && this.values.contains("ACTION_COUNT")) {
				Object action = get("ACTION");
				if (action instanceof Collection)
					this.values.setValue("ACTION_COUNT", ((Collection)action).size());
				else
					this.values.setValue("ACTION_COUNT", new Integer(1));
			}
		}
		catch (DataAccessException e) {
			throw e;
		}
	}

	/**
	 * Accepts only a multi-valued property resolvable from the keys; it writes through Data with
	 * the merged keys, then appends to the cached list, if there is one.
	 */
	public void add(String propertyName, Object valueOrKey) throws DataAccessException {
		if (!data.getProperty(propertyName).multipleValues()) {
			throw new DataAccessException("Cannot add property value, this property does not support multiple values");
		}
		if (!isPrimaryProperty(propertyName)) {
			throw new DataAccessException("Sentence group must contain valid keys to set property " + propertyName);
		}
		try {
			AttributeValues temp = new AttributeValues(this.values);
			List multipleKeys = this.multipleValues.getAttributeNames();
			int size = multipleKeys.size();
			for (int i = 0; i < size; i++) {
				Object key = multipleKeys.get(i);
				temp.setValue(key, this.multipleValues.getValue(key));
			}
			data.add(propertyName, valueOrKey, temp, new AttributeValues());
			if (this.multipleValues.contains(propertyName)) {
				// The cached collection is changed in place, so it must be modifiable, as the
				// ArrayList built by addMultiplePropertyValueResult is.
				Collection temp2 = (Collection)this.multipleValues.getValue(propertyName);
				temp2.add(valueOrKey);
				this.multipleValues.setValue(propertyName, temp2);
			}
			if (propertyName.equals("ACTION") && this.values.contains("ACTION_COUNT")) {
				// ACTION_COUNT must hold an Integer, or this cast throws ClassCastException.
				int actionCount = ((Integer)this.values.getValue("ACTION_COUNT")).intValue();
				this.values.setValue("ACTION_COUNT", new Integer(actionCount + 1));
			}
		}
		catch (DataAccessException e) {
			throw e;
		}
	}

	/**
	 * Has no multi-valued check, and Data gets only the single values as keys. Once Data returns,
	 * ACTION_COUNT is decremented even when the cached list did not hold the value.
	 */
	public void remove(String propertyName, Object valueOrKey) throws DataAccessException {
		if (!isPrimaryProperty(propertyName)) {
			throw new DataAccessException("Sentence group must contain valid keys to set property " + propertyName);
		}
		data.remove(propertyName, this.values, valueOrKey);
		if (this.multipleValues.contains(propertyName)) {
			Collection temp2 = (Collection)this.multipleValues.getValue(propertyName);
			temp2.remove(valueOrKey);
			this.multipleValues.setValue(propertyName, temp2);
		}
		if (propertyName.equals("ACTION") && this.values.contains("ACTION_COUNT")) {
			int actionCount = ((Integer)this.values.getValue("ACTION_COUNT")).intValue();
			this.values.setValue("ACTION_COUNT", new Integer(actionCount - 1));
		}
	}

	void setData(Data data) {
		this.data = data;
	}

	void setPropertyValueResult(String property, Object valueOrKey) {
		this.values.setValue(property, valueOrKey);
	}

	void setPropertyValueResult(String property, int id) {
		setPropertyValueResult(property, new Integer(id));
	}

	/**
	 * Builds a property's list one row at a time, creating an ArrayList on first use; an existing
	 * entry must be a List.
	 */
	void addMultiplePropertyValueResult(String property, Object value) {
		List temp = (List)this.multipleValues.getValue(property);
		if (temp == null)
			temp = new ArrayList();
		temp.add(value);
		this.multipleValues.setValue(property, temp);
	}

	void setMultiplePropertyValueResult(String property, Collection values) {
		this.multipleValues.setValue(property, values);
	}

	void setCount(int count) {
		this.count = count;
	}

	Map getValuesMap() {
		return this.values.getMap();
	}

	/**
	 * Keeps each property from Data that passes isPrimaryProperty, in Data's iteration order.
	 */
	public Collection getPrimaryProperties() throws DataAccessException {
		List primaryProperties = new ArrayList();
		Collection properties = data.getProperties();
		for (Iterator i = properties.iterator(); i.hasNext(); ) {
			PropertyResult property = (PropertyResult)i.next();
			property.getName();
			if (isPrimaryProperty(property.getName())) {
				primaryProperties.add(property);
			}
		}
		return primaryProperties;
	}

	public Collection getSecondaryProperties() throws DataAccessException {
		List secondaryProperties = new ArrayList();
		Collection properties = data.getProperties();
		for (Iterator i = properties.iterator(); i.hasNext(); ) {
			PropertyResult property = (PropertyResult)i.next();
			if (isSecondaryProperty(property.getName())) {
				secondaryProperties.add(property);
			}
		}
		return secondaryProperties;
	}

	/**
	 * isSecondaryProperty is always false, so this returns exactly the properties not returned by
	 * getPrimaryProperties.
	 */
	public Collection getAmbiguousProperties() throws DataAccessException  {
		List ambiguousProperties = new ArrayList();
		Collection allProperties = this.data.getProperties();
		Collection primaryProperties = this.getPrimaryProperties();
		Collection secondaryProperties = this.getSecondaryProperties();
		for (Iterator i = allProperties.iterator(); i.hasNext(); ) {
			PropertyResult property = (PropertyResult)i.next();
			if (!primaryProperties.contains(property) && !secondaryProperties.contains(property))
				ambiguousProperties.add(property);
		}
		return ambiguousProperties;
	}

	/**
	 * A property is primary when this group holds its value directly or can derive it from the
	 * keys it holds.
	 */
	public boolean isPrimaryProperty(String propertyName) throws DataAccessException {
		if (this.values.contains(propertyName))
			return true;
		if (containsKeys(propertyName))
			return true;
		return false;
	}

	/**
	 * Checks recursively that each key of the property is either cached or itself derivable. It
	 * returns false for a virtual property, for one keyed by ROOT, and when any missing key is
	 * multi-valued. Example: P keyed by [A, B] with only A cached is true only if B is
	 * single-valued and containsKeys(B) holds.
	 */
	private boolean containsKeys(String propertyName) throws DataAccessException {
		PropertyResult property = data.getProperty(propertyName);

		if (property.isVirtual()) {
			return false;
		}

		List keys = property.getKeys();
		List requiredKeys = new ArrayList();
		if (keys.contains("ROOT"))
			return false;
		for (int i = 0; i < property.getKeys().size(); i++) {
			if (!this.values.contains((String)property.getKeys().get(i))) {
				requiredKeys.add(property.getKeys().get(i));
			}
		}
		if (requiredKeys.size() == 0)
			return true;
		boolean contained = true;
		for (int i = 0; i < requiredKeys.size(); i++) {
			if (data.getProperty((String)requiredKeys.get(i)).multipleValues()) {
				return false;
			}
			else {
				contained = contained && containsKeys((String)requiredKeys.get(i));
			}
		}
		return contained;
	}

	/**
	 * Always false, so getSecondaryProperties always returns an empty list.
	 */
	public boolean isSecondaryProperty(String propertyName) throws DataAccessException {
		return false;
	}

	public String toString() {
		String output = "";
		
		output += "COUNT: " + this.count + "\n";
		output += this.values.toString();
		return output;
	}

	/**
	 * Hashes only the single values while equals also compares multipleValues; equal groups still
	 * share a hash.
	 */
	public int hashCode() {
		return this.values.hashCode();
	}

	public boolean equals(Object obj) {
		return (obj instanceof SentenceGroupDBImpl) && this.values.equals(((SentenceGroupDBImpl)obj).values) && this.multipleValues.equals(((SentenceGroupDBImpl)obj).multipleValues);
	}
	/**
	 * Unlike set, changes only the cache, adds the entry if it is absent, and never writes through
	 * Data.
	 */
	public void updateValuesMap(String key, Object value) {
		this.values.setValue(key, value);
	}
}
