/*
 * Asks the data layer which vocabulary entries in CLASS_TREE extend to fundX. It logs the
 * spelling, count and description of each returned VocabResult.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.VocabResult;

import java.util.Collection;

/**
 * 
 * Tests getExtensionParentVocab(String, String, int)
 *
 */
public class GetExtensionParentVocabTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Testing getExtensionParentVocab");
    log("Finding all labels extending from fundX (list should include only label FUND:");
    // The result is cast to Collection<VocabResult> for the loop. The log line above expects only
    // FUND.
    for(VocabResult vr : (Collection<VocabResult>)d.getExtensionParentVocab("CLASS_TREE", "fundX", 1)){
      log("spelling: " + vr.getSpelling());
      log("count: " + vr.getCount());
      log("desc: " + vr.getDescription());
    }
  }

}
