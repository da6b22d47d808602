/*
 * Logs every sentence with its ACTION values gathered as a list next to CLASSED_TEXT, which
 * records the list retrieval mode's output in the saved result.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

public class RetrieveMultipleAsListTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Retrieving CLASSED_TEXT, ACTION (as list)");
		SearchCriteria sc = new SearchCriteria();
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);		
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
	}	
}
