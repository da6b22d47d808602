/*
 * Looks up three reference values through getReference and logs them. CLASS_TREE is keyed by
 * context and text, PARSE_TREE by classed text, context and parser model, and CDD by classed text
 * alone.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.AttributeValues;

public class Reference_GetReference extends TestCase {
	public void run(Data d) throws Exception {
		log("Retreiving reference values for CLASS_TREE, PARSE_TREE, and CDD");		
		AttributeValues p3 = new AttributeValues();
		p3.setValue("CONTEXT", ":FUND-INFO :FUND");
		p3.setValue("TEXT", "how about fundX");
		log("CLASS_TREE: " + d.getReference("CLASS_TREE", p3));
		
		AttributeValues p = new AttributeValues();
		p.setValue("CLASSED_TEXT", "how about FUND");
		p.setValue("CONTEXT", ":FUND-INFO :FUND");
		p.setValue("PARSER_MODEL", "BALANCE_PARSER");
		log("PARSE_TREE: " + d.getReference("PARSE_TREE", p));
		
		AttributeValues p2 = new AttributeValues();
		p2.setValue("CLASSED_TEXT", "how about FUND");
		log("CDD: " + d.getReference("CDD", p2));
	}
}
