/*
 * Reads CONTEXT, TEXT and CLASS_TREE for all sentences through one SearchCriteria and logs them.
 * It then changes the second sentence group in the buffer and runs the same criteria again, so the
 * before and after lists can be compared.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.TreeUtil;

/**
 * Tests data access for referring to existing sentences
 * 
 */

public class DontKeepExistingReferencesForNonDependentTest extends TestCase {

  public void run(Data d) throws Exception{
    log("List of existing sentences:");
    SearchCriteria sc = new SearchCriteria();
    sc.include("CONTEXT", SearchCriteria.ALL);
    sc.include("TEXT", SearchCriteria.ALL);
    sc.include("CLASS_TREE", SearchCriteria.ALL);
    SentenceBuffer buffer = d.getSentences(sc);
    log(toString(buffer));
    log("Setting class_tree to different value");
    // Index 1 is the second group, so this step relies on the first search returning at least two
    // groups. CLASS_TREE is changed before CONTEXT.
    buffer.get(1).set("CLASS_TREE", TreeUtil.parseTBI("how about fundX"));
    log("Changing CONTEXT to a non existing sentence");
    buffer.get(1).set("CONTEXT" , "My Context");
    log("Resulting sentence list");
    // The query is re-run with the same sc instead of printing buffer again. The log therefore
    // shows what the data layer holds after both set calls.
    log(toString(d.getSentences(sc)));
  }		
}
