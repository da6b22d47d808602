/*
 * Searches for TEXT and LM_DATA_TYPE, prints the search criteria through Logger, and then logs the
 * returned sentence buffer.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.Logger;

/**
 * Tests retrieving sentences by language model filter
 *  
 */

public class LanguageModelFilterTest extends TestCase {

  public void run(Data d) throws Exception{		
    log("Retrieving sentences based on Language Model Filter: ");
    SearchCriteria sc = new SearchCriteria();
    sc.include("TEXT", SearchCriteria.ALL, 1);
    sc.include("LM_DATA_TYPE", SearchCriteria.ALL, 2);	
    SentenceBuffer buffer = d.getSentences(sc);
    // The criteria are printed with Logger.print rather than log, after the search has run.
    Logger.print("SEARCH CRITERIA: \n"+sc);
    log(toString(buffer));
    
  }		
}
