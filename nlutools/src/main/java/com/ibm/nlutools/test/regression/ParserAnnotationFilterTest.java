/*
 * Lists sentences with context, classed text, parser model and parse tree included, numbered one
 * to four, and logs them as the test's result.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.Logger;

public class ParserAnnotationFilterTest extends TestCase {

	public void run(Data d) throws Exception {

		log("Retrieving sentences based on Parser Annotation Filter: ");

		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL,1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL,2);
		sc.include("PARSER_MODEL", SearchCriteria.ALL,3);
		sc.include("PARSE_TREE", SearchCriteria.ALL,4);
		SentenceBuffer sb = d.getSentences(sc);
		// The criteria go through Logger.print rather than log, so they stay out of the result
		// that the runner compares.
		Logger.print("SEARCH CRITERIA: \n" + sc);
		log(toString(sb));
	}
}
