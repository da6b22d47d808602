package com.ibm.nlutools.db;

/**
 * A search object for looking up labels, tags and words in the vocabulary.
 * <p>
 * This class encapsulates the spelling of the vocabulary item being searched for
 * and the type of the search.
 */
public class VocabSearch {


  /**
   * Constant representing a word.
   */
  public static final int SEARCH_TYPE_WORD = 1;

  
  /**
   * Constant representing a tag.
   */
  public static final int SEARCH_TYPE_TAG = 2;

  
  /**
   * Constant representing a label.
   */
  public static final int SEARCH_TYPE_LABEL = 3;

  
  /**
   * Constant representing a word in the class tree.
   */
  public static final int SEARCH_TYPE_CLASS_TREE_WORD = 10;

  
  /**
   * Constant representing a label in the class tree.
   */
  public static final int SEARCH_TYPE_CLASS_TREE_LABEL = 11;

  
  /** Constant representing a word in a parse tree.
   */
  public static final int SEARCH_TYPE_PARSE_TREE_WORD = 12;

  
  /** Constant representing a tag in a parse tree.
   */
  public static final int SEARCH_TYPE_PARSE_TREE_TAG = 13;

  
  /** Constant representing a label in a parse tree.
   */
  public static final int SEARCH_TYPE_PARSE_TREE_LABEL = 14;

  
  /**
   * Constant representing any type.
   */
  public static final int SEARCH_TYPE_ANY = -1;;


  private String spelling;
  private int searchType;


  /**
   * Create a new <tt>VocabSearch</tt> object.
   *
   * @param spelling the spelling of the vocabulary item to be searched for
   * @param searchType the type of vocabulary item to be searched for
   */
  public VocabSearch(String spelling, int searchType) {
    // The spelling and type are stored as given. The type is not checked against the SEARCH_TYPE
    // constants, so any int is accepted, and -1 stands for any type.
    this.spelling = spelling;
    this.searchType = searchType;
  }


  /**
   * Retrieve the spelling of the vocabulary item being searched for.
   *
   * @return the spelling that is being searched for
   */
  public String getSpelling() {
    return spelling;
  }


  /**
   * Retrieve the type of the vocabulary item being searched for.
   *
   * @return the type of the vocabulary item being searched for
   */
  public int getType() {
    // Callers compare the result with the SEARCH_TYPE constants. The tree-specific types start at
    // 10, separate from the plain word, tag and label types.
    return searchType;
  }

}
