/*
 * Searches sentences with ACTION as a list plus CLASSED_TEXT. It then adds a new sentence with
 * given TEXT and CONTEXT and two ACTION values, and searches again with the same criteria. Per the
 * log message, the new sentence should take on the earlier actions.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.AttributeValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests setting multiple property values in-page:
 * 
 * 
 */

public class MultipleReferenceSetOnImportTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Retrieving sentences based on Action Classification Filter");		
    SearchCriteria sc = new SearchCriteria();
    sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
    sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);
    SentenceBuffer buffer = d.getSentences(sc);
    log(toString(buffer));
    log("Adding a new sentence with different actions for 'how about fundX'");
    AttributeValues av = new AttributeValues();
    av.setValue("CONTEXT", ":MAINMENU :MAYIHELPYOU");
    av.setValue("TEXT", "how about fundX");			
    List lst = new ArrayList();
    lst.add("NEW_ACTION1");
    lst.add("NEW_ACTION2");
    AttributeValues av2 = new AttributeValues();
    // av2 maps each action name to its own AttributeValues holding ACTION set to that name. With
    // the two list entries, it ends up with keys NEW_ACTION1 and NEW_ACTION2.
    for(int i = 0; i < lst.size(); i++){
      AttributeValues actionvals = new AttributeValues();
      String val = (String)lst.get(i);
      actionvals.setValue("ACTION", val);
      av2.setValue(val, actionvals);
    }
    // The nested AttributeValues is stored as the ACTION value of the new sentence's attributes.
    av.setValue("ACTION", av2);
    // The sentence is added under SENT_NUM with two null arguments and a final true flag.
    d.add("SENT_NUM", null, null, av, true);
    log("Retrieving sentence list on ac filter again (sentence should take on previous actions): ");		
    // sc is reused unchanged, so the second listing can be compared directly with the first.
    log(toString(d.getSentences(sc)));
  }

}
