/*
 * Walks the sentences that a Data source returns for a search criteria and exposes the fields of
 * the current record. The index i starts at 0 and only next() advances it. Callers therefore read
 * the getters, then call next(), for as long as hasNext() holds.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.WordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor starts at index 0, so the first record is current without calling next(). hasNext()
 * reports whether the cursor is on a record.
 */
public class DB2SentenceIterator implements SentenceIterator {

	private Data data;
	private SentenceBuffer buf;
	private int i;
	
	/**
	 * With null criteria no buffer is fetched, so hasNext() returns false at once.
	 */
	public DB2SentenceIterator(SearchCriteria criteria) throws DataAccessException {
		if (criteria != null) {
			data = DAOFactory.getDataDAO();
			buf = data.getSentences(criteria);
		}
	}

	/**
	 * Same as above, but queries the given Data instead of the one DAOFactory supplies.
	 */
	public DB2SentenceIterator(SearchCriteria criteria, Data data) throws DataAccessException {
		if (criteria != null) {
			this.data = data;
			buf = data.getSentences(criteria);
		}
	}

	public String getContext() throws DataAccessException {
		Object context = buf.get(i).get("CONTEXT").toString();
		// The marker '<NONE>' stands for no context and comes back as null.
		return ((String)context).equals("<NONE>") ? null : (String)context;
	}
	
	public String[] getAction() throws DataAccessException {
		Object action = buf.get(i).get("ACTION").toString();
		if (action != null) {
			String sAction = (String)action;
			// Strips one pair of enclosing brackets, so '[a,b]' becomes 'a,b' before it is split
			// on commas.
			if (sAction.startsWith("[") && sAction.endsWith("]")) {
				sAction = sAction.substring(1, sAction.length()-1);	
			}			
			action = sAction;
		}
		if (action == null) {
			return new String[] {};
		} else {
			List list = (List) WordUtil.split(new ArrayList(), (String)action, ",");
			return (String[])list.toArray(new String[list.size()]);
		}
	}	
	
	public String getClassedSentence() throws DataAccessException {
		return buf.get(i).get("CLASSED_TEXT").toString();
	}

	public double getWeight() {
		// The record's count serves as its weight.
		return buf.get(i).getCount();
	}	
	
	public boolean hasNext() {
		return buf != null && i < buf.size();
	}

	public void next() {
		i++;
	}

}
