/*
 * Builds search criteria for ACTION (as a list), CONTEXT and CLASSED_TEXT. It logs each included
 * property with its retrieve mode and sort order, then does the same for a clone. Matching blocks
 * in the log show the clone carries every setting; the Data argument is never used.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import java.util.List;

public class SearchCriteriaCloneTest extends TestCase {

	public void run(Data d) throws Exception {
		log("Setting up search criteria: ACTION(as list), CONTEXT, CLASSED_TEXT");
		SearchCriteria sc = new SearchCriteria();
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
		sc.include("CONTEXT", SearchCriteria.ALL, 2);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 3);
		
		log("Printing out first search criteria: ");		
		List props = sc.getAllProps();
		for (int i = 0; i < props.size(); i++) {
			log("INCLUDED PROP: " + props.get(i));
			log("RETRIEVE AS:   " + sc.getRetrieveAs((String)props.get(i)));
			log("SORT ORDER:    " + sc.getSortOrder((String)props.get(i)));
		}
		
		log("Cloning search criteria and printing the result");
		// The clone is read only through its own getters, so any setting it does not carry over
		// shows up as a difference between the two logged blocks.
		SearchCriteria clone = (SearchCriteria)sc.clone();		
		List clprops = clone.getAllProps();
		for (int i = 0; i < clprops.size(); i++) {
			log("INCLUDED PROP: " + clprops.get(i));
			log("RETRIEVE AS:   " + clone.getRetrieveAs((String)clprops.get(i)));
			log("SORT ORDER:    " + clone.getSortOrder((String)clprops.get(i)));
		}
		
	}
}
