package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

/**
 * Tests data access for referring to existing sentences , where the 
 * sentence is dependent on a sentence in the "in use" set
 * 
 */

public class KeepExistingReferencesDependentTest extends TestCase {
  /**
   * Changes TEXT of the first group to a sentence that already exists, where the sentence depends
   * on one in the in-use set.
   */
  public void run(Data d) throws Exception{
    log("List of existing sentences:");
    SearchCriteria sc = new SearchCriteria();
    // SENT_NUM is included so that sentence identity can be compared before and after the change.
    sc.include("SENT_NUM", SearchCriteria.ALL);
    sc.include("CONTEXT", SearchCriteria.ALL);
    sc.include("TEXT", SearchCriteria.ALL);
    sc.include("CLASS_TREE", SearchCriteria.ALL);
    SentenceBuffer buffer = d.getSentences(sc);
    log(toString(buffer));
    log("Changing TEXT to an existing sentence");
    // Needs at least one sentence group.
    buffer.get(0).set("TEXT" , "how about fundX");
    log("Resulting sentence list");
    log(toString(d.getSentences(sc)));
  }	
}
