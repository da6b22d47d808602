/*
 * Retrieves CLASSED_TEXT and CONTEXT for all sentences, asking for CONTEXT as a list of multiple
 * values. It then expands the first group on CONTEXT and logs both the buffer and the expansion
 * result.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

/**
 * Tests getting multiple property expand of non multi-valued property
 * 
 */

public class ExpandNonMultiplePropertyTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Getting a sentence list with context (as list), classed_text");
    SearchCriteria sc = new SearchCriteria();
    sc.include("CLASSED_TEXT", SearchCriteria.ALL, 1);
    // includeMultiple is used on CONTEXT, which the comment further down marks as not
    // multi-valued; that combination is the case under test.
    sc.includeMultiple("CONTEXT", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 2);
    SentenceBuffer buffer = d.getSentences(sc);
    log(toString(buffer));
    
    log("Expanding on CONTEXT: ");
    // get(0) assumes the search returned at least one group.
    log(toString(buffer.get(0).expand("CONTEXT")));	//CONTEXT property is not multi-valued
  }		
}
