/*
 * Runs the same four-property search as the parser annotation filter test. It then takes the first
 * sentence group and logs the names of its primary properties in alphabetical order.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class ParserFilterPrimaryPropertiesTest extends TestCase {
	public void run(Data d) throws Exception {

		log("Retrieving sentences based on Parser Annotation Filter: ");

		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL,1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL,2);
		sc.include("PARSER_MODEL", SearchCriteria.ALL,3);
		sc.include("PARSE_TREE", SearchCriteria.ALL,4);
		SentenceBuffer sb = d.getSentences(sc);

		SentenceGroup sg = sb.get(0);
		
		log("Getting primary properties of 1st sentence group");
		Collection c = sg.getPrimaryProperties();
		Iterator it = c.iterator();
		
		// The array is sized from the collection, so each PropertyResult from the iterator fills
		// exactly one slot.
		String[] primaryProps = new String[c.size()]; 
		int idx = 0;
		while (it.hasNext()) {
			PropertyResult pr = (PropertyResult)it.next();
			primaryProps[idx++] = pr.getName();
		}
		
		// Sorting makes the logged order independent of the collection's iteration order, which
		// keeps the saved result stable between runs.
		Arrays.sort(primaryProps);

		for (int i = 0; i < primaryProps.length; i++) {
			String propName = primaryProps[i];
			// Each name goes to its own log call, and one final log call adds the closing newline.
			log(propName + ", ");
		}
		log("\n");
	}
}
