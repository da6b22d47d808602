/*
 * Checks how a sentence quality given at import reaches stored sentences. It lists classed text,
 * context and sentence quality, then adds "how about fundX" with quality GOOD. It runs the same
 * criteria again and logs both listings.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.AttributeValues;

public class SentenceQualityReferenceSetOnImportTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Retrieving sentences based on Sentence Quality Filter");
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 1);
		sc.include("CONTEXT", SearchCriteria.ALL, 2);
		sc.include("SENTENCE_QUALITY", SearchCriteria.ALL, 3);		
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
		
		log("Adding a new sentence with different sentence quality for 'how about fundX'");
		AttributeValues prop = new AttributeValues();
		
		prop.setValue("CONTEXT", ":MAINMENU :MAYIHELPYOU");
		prop.setValue("TEXT", "how about fundX");
		// Unlike the action-based import tests, SENTENCE_QUALITY is set directly on the sentence's
		// top-level values rather than per action.
		prop.setValue("SENTENCE_QUALITY", "GOOD");
		
		d.add("SENT_NUM", null, null, prop, true);		

		log("Retrieving sentence list on sentence quality filter again (sentence should take on new sentence quality): ");
		SentenceBuffer sb2 = d.getSentences(sc);
		log(toString(sb2));
	}
}
