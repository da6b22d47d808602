/*
 * Matches the cascaded variant up to the setMultiple call. Here the second search reuses the
 * criteria unchanged, so its log shows the third group's replaced action list against the first
 * listing.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.ArrayList;
import java.util.List;

public class SetMultipleTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Getting a sentence list with context, classed_text, action (as list)");
		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL, 1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 3);		
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
				
		log("Setting the action to (list-funds, balance) for the 3rd sentence group");
		SentenceGroup sg = sb.get(2);
		List newActions = new ArrayList();
		newActions.add("LIST-FUNDS"); 
		newActions.add("BALANCE");  
		// setMultiple is given the whole new list for ACTION at once rather than single values.
		sg.setMultiple("ACTION", newActions);
		
		SentenceBuffer sb2 = d.getSentences(sc);
		log(toString(sb2));
	
	}
}
