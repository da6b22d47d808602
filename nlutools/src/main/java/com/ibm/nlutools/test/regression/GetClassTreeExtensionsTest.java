/*
 * Requests only the CLASS_TREE_EXTENSION property for all sentences and logs the resulting buffer.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

/**
 * Tests getting class tree extensions
 * 
 */

public class GetClassTreeExtensionsTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Retrieving all class tree extensions");
    SearchCriteria sc = new SearchCriteria();
    sc.include("CLASS_TREE_EXTENSION", SearchCriteria.ALL);

    // The buffer is passed straight to the inherited toString and is not kept.
    log(toString(d.getSentences(sc)));

  }		
}
