/*
 * Declares the contract for a group of sentences that share property values. Values are read
 * through get or getByKeys and changed through set, setMultiple, add and remove, each of which may
 * throw DataAccessException. Properties can be listed as primary, secondary or ambiguous. The
 * expand methods turn a group back into a SentenceBuffer search for one property or for a list of
 * properties.
 */
package com.ibm.nlutools.db;

import java.util.Collection;
import java.util.List;

public interface SentenceGroup {

	public int getCount();

	public Object get(String propertyName) throws DataAccessException;

	public Object getByKeys(String propertyName) throws DataAccessException;

	public void set(String propertyName, Object valueOrKey) throws DataAccessException;

	public void setMultiple(String propertyName, Collection values) throws DataAccessException;

	public void add(String propertyName, Object valueOrKey) throws DataAccessException;

	public void remove(String propertyName, Object valueOrKey) throws DataAccessException;

	public Collection getPrimaryProperties() throws DataAccessException;

	public Collection getSecondaryProperties() throws DataAccessException;

	public Collection getAmbiguousProperties() throws DataAccessException;

	public boolean isPrimaryProperty(String propertyName) throws DataAccessException;

	public boolean isSecondaryProperty(String propertyName) throws DataAccessException;

	public String toString();

	public Data getData();

	public SentenceBuffer expand(String property) throws DataAccessException;

	public SentenceBuffer expand(List keys) throws DataAccessException;

	public SearchCriteria getSearchCriteria() throws DataAccessException;

	/**
	 * Changes only the group's own value map, with no DataAccessException declared, unlike set.
	 */
	public void updateValuesMap(String key, Object value);

}
