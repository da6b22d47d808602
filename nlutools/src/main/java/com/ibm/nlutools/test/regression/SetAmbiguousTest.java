/*
 * Lists sentences by classed text only and sets CONTEXT on the first group. It then adds CONTEXT
 * to the same criteria and lists again, to show which sentences took the new value.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

public class SetAmbiguousTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Searching for sentences with only CLASSED_TEXT (context ambiguous)");
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 1);
		
		// This message goes to standard output, not log, so it is not part of the compared result.
		System.out.println("Setting the Sentence Quality");
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
		
		log("Setting the context of the first sentence group");
		// Group 0 is the first one in the order the first search returned.
		SentenceGroup sg = sb.get(0);
		sg.set("CONTEXT", "My Context");
		
		log("Verify that the context has been set for all classed text's matching the first sentence group");
		sc.include("CONTEXT", SearchCriteria.ALL, 2);
		SentenceBuffer sb2 = d.getSentences(sc);
		log(toString(sb2));
	}
}
