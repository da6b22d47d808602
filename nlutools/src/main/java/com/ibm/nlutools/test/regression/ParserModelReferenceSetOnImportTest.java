/*
 * Checks how a new sentence that names a parser model for each action is tied to references on
 * import. It lists parser models (as a list) with classed text. It then adds "how about fundX"
 * under BALANCE and LIST-FUNDS, each with FOO_MODEL, and repeats the search. Both listings are
 * logged for comparison.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.AttributeValues;

import java.util.ArrayList;
import java.util.List;

public class ParserModelReferenceSetOnImportTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Retrieving sentences based on Parser Model Filter");
		SearchCriteria sc = new SearchCriteria();
		sc.includeMultiple("PARSER_MODEL", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
		
		log("Adding a new sentence with different actions for 'how about fundX'");
		AttributeValues prop = new AttributeValues();
		
		prop.setValue("CONTEXT", ":MAINMENU :MAYIHELPYOU");
		prop.setValue("TEXT", "how about fundX");
		
		List actions = new ArrayList();
		actions.add("BALANCE");
		actions.add("LIST-FUNDS");
		// Each action name keys its own AttributeValues, with ACTION and PARSER_MODEL set on it.
		AttributeValues actionsProps = new AttributeValues();
		for (int i = 0; i < actions.size(); i++) {
			AttributeValues actionProps = new AttributeValues();
			String action = (String)actions.get(i);
			actionProps.setValue("ACTION", action);
			actionProps.setValue("PARSER_MODEL", "FOO_MODEL");			
			actionsProps.setValue(action, actionProps);
		} 
		prop.setValue("ACTION", actionsProps);
		
		d.add("SENT_NUM", null, null, prop, true);
		

		// The logged listing records which parser model the added sentence ends up with: the one
		// already held, or FOO_MODEL.
		log("Retrieving sentence list on parser model filter again (sentence should take on previous parser_model): ");
		SentenceBuffer sb2 = d.getSentences(sc);
		log(toString(sb2));		
	}
}
