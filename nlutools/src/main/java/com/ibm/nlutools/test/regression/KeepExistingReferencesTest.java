/*
 * Logs all sentences with CONTEXT, TEXT and CLASS_TREE. It then changes the second group's
 * CLASS_TREE, points its CONTEXT at a value already present in the data, and queries again with
 * the same criteria.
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

public class KeepExistingReferencesTest extends TestCase {

  public void run(Data d) throws Exception{
    log("List of existing sentences:");
    SearchCriteria sc = new SearchCriteria();
    sc.include("CONTEXT", SearchCriteria.ALL);
    sc.include("TEXT", SearchCriteria.ALL);
    sc.include("CLASS_TREE", SearchCriteria.ALL);
    SentenceBuffer buffer = d.getSentences(sc);
    log(toString(buffer));
    log("Setting class_tree to different value");
    buffer.get(1).set("CLASS_TREE", TreeUtil.parseTBI("how about fundX"));
    log("Changing CONTEXT to an existing sentence");
    // Unlike DontKeepExistingReferencesForNonDependentTest, the CONTEXT value here is one that
    // other sentences already use.
    buffer.get(1).set("CONTEXT" , ":FUND-INFO :FUND");
    log("Resulting sentence list");
    // Re-querying with sc shows the stored state after both edits, rather than the buffer's own
    // copy.
    log(toString(d.getSentences(sc)));
  }		
}
