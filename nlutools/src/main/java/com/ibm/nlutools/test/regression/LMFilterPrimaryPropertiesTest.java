/*
 * Retrieves TEXT and LM_DATA_TYPE for all sentences and takes the first sentence group. It logs
 * the names of that group's primary properties in sorted order, each followed by a comma.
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

/**
 * Tests getting the primary properties of a sentence group
 *  
 */

public class LMFilterPrimaryPropertiesTest extends TestCase {

  public void run(Data d) throws Exception{

    log("Retrieving sentences based on Language Model Filter: ");
    SearchCriteria sc = new SearchCriteria();
    sc.include("TEXT", SearchCriteria.ALL, 1);
    sc.include("LM_DATA_TYPE", SearchCriteria.ALL, 2);	

    //retrieve all sentences in LM filter.
    SentenceBuffer buffer = d.getSentences(sc);
    SentenceGroup sg = buffer.get(0);
    log("Getting primary properties of 1st sentence group");
    Collection c = sg.getPrimaryProperties();
    Iterator it = c.iterator();
    // The array is sized from c.size() before iteration starts, so the collection must not change
    // while it is being filled.
    String[] vals = new String[c.size()];
    int offset = 0;
    while(it.hasNext()){
      vals[offset++] = ((PropertyResult)it.next()).getName();
    }
    // Sorting by name makes the output independent of the collection's iteration order. For
    // example, TEXT and CONTEXT would print as CONTEXT then TEXT.
    Arrays.sort(vals);
    //print results
    for(int i = 0; i < vals.length; i++){
      log(vals[i] + ", ");
    }

    log("\n");

  }
}
