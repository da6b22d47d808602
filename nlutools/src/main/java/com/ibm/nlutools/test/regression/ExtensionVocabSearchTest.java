package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

/**
 * Tests Search with VocabSearch in parse tree retrievable property
 * on extensions
 */

public class ExtensionVocabSearchTest extends TestCase {

  /**
   * Searches parse trees for parent vocab FUND having child vocab FUND-REF.
   */
  public void run(Data d) throws Exception{
    log("Retrieving all named enitties having extension FUND->FUND_REF");		
    SearchCriteria sc = new SearchCriteria();
    //look at all vocab parents of type FUND (tag 1), who have a child of type FUND_REF
    VocabSearch pvs = new VocabSearch("FUND", VocabSearch.SEARCH_TYPE_WORD);
    // The child name here has a hyphen while the log text shows an underscore; the search uses the
    // hyphenated name.
    VocabSearch cvs = new VocabSearch("FUND-REF", VocabSearch.SEARCH_TYPE_LABEL);
    ExtensionSearch vs = new ExtensionSearch(pvs, cvs, "A");
    sc.include("PARSE_TREE", vs);
    log(toString(d.getSentences(sc)));
  }		
}
