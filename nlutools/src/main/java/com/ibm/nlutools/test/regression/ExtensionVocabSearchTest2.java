/*
 * Runs three sentence searches over PARSER_MODEL, CLASSED_TEXT and PARSE_TREE and logs each
 * buffer. The first puts no filter on PARSE_TREE. The second passes a list of two ExtensionSearch
 * objects as a single PARSE_TREE criterion. The third calls include twice on PARSE_TREE, once for
 * each word VocabSearch. According to the log text, the second search must match all extensions
 * and the third any of the vocab.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests Search with list of  VocabSearch in parse tree retrievable property
 * 
 */

public class ExtensionVocabSearchTest2 extends TestCase {

  public void run(Data d) throws Exception{
    log("Doing a search with ACTION, CLASSED_TEXT");
    log("Action is set to RETRIEVE_MULTIPLE_AS_LIST");
    SearchCriteria sc = new SearchCriteria();
    sc.include("PARSER_MODEL", SearchCriteria.ALL);
    sc.include("CLASSED_TEXT", SearchCriteria.ALL);		
    sc.include("PARSE_TREE", SearchCriteria.ALL);
    SentenceBuffer buffer = d.getSentences(sc);
    log(toString(buffer));
    log("Looking for all parser_model/classed_text/parse_tree ...");
    log("where parse tree contains all of the following extensions: ");
    log("definitions(word) to approaches(tag");
    log("INFO-GR(LABEL) to TRANSACTION(LABEL)");
    // Each ExtensionSearch pairs a parent VocabSearch with a child VocabSearch. The first pair
    // goes from a word to a tag, the second from a label to a label.
    List list = new ArrayList();
    list.add(new ExtensionSearch(new VocabSearch("definitions",VocabSearch.SEARCH_TYPE_WORD), new VocabSearch("approaches",VocabSearch.SEARCH_TYPE_TAG), "A"));
    list.add(new ExtensionSearch(new VocabSearch("INFO-GR",VocabSearch.SEARCH_TYPE_LABEL), new VocabSearch("TRANSACTION",VocabSearch.SEARCH_TYPE_LABEL), "A"));
    // A fresh SearchCriteria is built for each query, so the PARSE_TREE filter from one search
    // does not carry into the next.
    sc = new SearchCriteria();
    sc.include("PARSER_MODEL", SearchCriteria.ALL);
    sc.include("CLASSED_TEXT", SearchCriteria.ALL);
    // The whole list goes in as one PARSE_TREE criterion, unlike the two separate include calls
    // further down.
    sc.include("PARSE_TREE", list);
    buffer = d.getSentences(sc);
    log(toString(buffer));

    log("Looking for all parser_model/classed_text/parse_tree where parse tree ...");
    log("contains any!!! of the following vocab: ");
    log("objectives(word)");
    log("clarification(word)");
    sc = new SearchCriteria();
    sc.include("PARSER_MODEL", SearchCriteria.ALL);
    sc.include("CLASSED_TEXT", SearchCriteria.ALL);
    // Two include calls on the same property each add one VocabSearch, rather than passing them
    // together as a list.
    sc.include("PARSE_TREE", new VocabSearch("objectives", VocabSearch.SEARCH_TYPE_WORD));
    sc.include("PARSE_TREE", new VocabSearch("clarification", VocabSearch.SEARCH_TYPE_WORD));
    buffer = d.getSentences(sc);
    log(toString(buffer));
  }
}
