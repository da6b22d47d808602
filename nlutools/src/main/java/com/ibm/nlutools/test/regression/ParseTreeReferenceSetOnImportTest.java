/*
 * Checks how a sentence added with its own parse trees per action is tied to stored references on
 * import. It lists sentences with parser model (as a list), context, classed text and parse tree.
 * It then adds "how about fundX" under two actions and repeats the search. Both listings go
 * through log, which is what the runner saves and compares, so the before and after state becomes
 * the test's result.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.AttributeValues;

import java.util.ArrayList;
import java.util.List;

public class ParseTreeReferenceSetOnImportTest extends TestCase {
	public void run(Data d) throws Exception {
		log("Retrieving sentences based on Parse Tree Filter");
		SearchCriteria sc = new SearchCriteria();
		sc.includeMultiple("PARSER_MODEL", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
		sc.include("CONTEXT", SearchCriteria.ALL, 2);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 3);
		sc.include("PARSE_TREE", SearchCriteria.ALL, 4);
		SentenceBuffer sb = d.getSentences(sc);
		log(toString(sb));
		
		log("Adding a new sentence with different actions for 'how about fundX'");
		AttributeValues prop = new AttributeValues();
		
		prop.setValue("CONTEXT", ":MAINMENU :MAYIHELPYOU");
		prop.setValue("TEXT", "how about fundX");
		
		List actions = new ArrayList();
		actions.add("BALANCE");
		actions.add("LIST-FUNDS");
		// ACTION maps each action name to its own AttributeValues, which holds ACTION and
		// PARSE_TREE; both actions here get the same tree text.
		AttributeValues actionsProps = new AttributeValues();
		for (int i = 0; i < actions.size(); i++) {
			AttributeValues actionProps = new AttributeValues();
			String action = (String)actions.get(i);
			actionProps.setValue("ACTION", action);
			actionProps.setValue("PARSE_TREE", "[FOO how about [FUND FUND FUND] FOO]");			
			actionsProps.setValue(action, actionProps);
		} 
		prop.setValue("ACTION", actionsProps);
		
		d.add("SENT_NUM", null, null, prop, true);
		

		log("Retrieving sentence list on parser model filter again (sentence should take on previous parser_model): ");
		// The same criteria object is reused, so the two logged listings differ only by what the
		// add changed.
		SentenceBuffer sb2 = d.getSentences(sc);
		log(toString(sb2));		
	}	
}
