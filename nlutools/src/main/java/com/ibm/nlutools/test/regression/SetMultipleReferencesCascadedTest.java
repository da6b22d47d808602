/*
 * Lists sentences with context, classed text and actions as a list. It replaces the third group's
 * actions with LIST-FUNDS and BALANCE via setMultiple. It then widens the criteria with parser
 * model and parse tree and lists again, logging what references come with the new actions.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.ArrayList;
import java.util.List;

public class SetMultipleReferencesCascadedTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Getting a sentence list with context, classed_text, action (as list)");
		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL, 1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 3);		
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
				
		log("Setting the action to (list-funds, balance) for the 3rd sentence group");
		// Index 2 is the third group in the order the first search returned.
		SentenceGroup sg = sb.get(2);
		List newActions = new ArrayList();
		newActions.add("LIST-FUNDS"); 
		newActions.add("BALANCE");  
		sg.setMultiple("ACTION", newActions);
		
		log("Retreiving sentences with ACTION references");
		// These includes are added to the existing criteria, so the second search keeps context,
		// classed text and actions and gains the two reference properties.
		sc.include("PARSER_MODEL", SearchCriteria.ALL, 3);
		sc.include("PARSE_TREE", SearchCriteria.ALL, 4);
		SentenceBuffer sb2 = d.getSentences(sc);
		log(toString(sb2));
	
	}
}
