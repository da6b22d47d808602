/*
 * Requests CONTEXT through includeMultiple in list mode alongside CLASSED_TEXT, and logs the
 * listing. The saved output then records how list retrieval treats a property asked for this way.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

public class RetrieveNonMultiplePropertyAsMultipleTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Getting a sentence list with context (as list), classed_text");
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 1);
		sc.includeMultiple("CONTEXT", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 2);		
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
	}		
}
