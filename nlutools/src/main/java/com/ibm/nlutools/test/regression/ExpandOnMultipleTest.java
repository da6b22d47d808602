/*
 * Loads ACTION as a list of values together with CLASSED_TEXT and logs the buffer. It then expands
 * the first sentence group on ACTION to show how that group's several ACTION values come out.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

/**
 * Tests expansion of multiple properties
 * 
 * 
 */

public class ExpandOnMultipleTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Doing a search with ACTION, CLASSED_TEXT");
    log("Action is set to RETRIEVE_MULTIPLE_AS_LIST");
    SearchCriteria sc = new SearchCriteria();
    sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
    sc.include("CLASSED_TEXT", SearchCriteria.ALL);
    SentenceBuffer buffer = d.getSentences(sc);
    // sg is taken from the buffer before logging, so the search must return at least one group.
    SentenceGroup sg = buffer.get(0);
    log(toString(buffer));
    log("Expanding the first sentence group on ACTION");
    log(toString(sg.expand("ACTION")));
  }		
}
