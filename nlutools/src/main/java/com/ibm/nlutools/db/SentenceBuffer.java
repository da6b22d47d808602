package com.ibm.nlutools.db;

/**
 * SentenceBuffer represents a buffered set (sublist) of data coming from a
 * database
 */
public interface SentenceBuffer {
  /**
   * 
   * @return True if and only if another element can be retrieved from the
   *              enumeration
   */
  public boolean hasMoreElements();

  /**
   * 
   * @return SentenceGroup object
   */
  public SentenceGroup next();

  /**
   * Returns a sentence group at a specified location.
   * 
   * @param index
   */
  public SentenceGroup get(int index);
  
  /**
   * Retrieves the total size of the result set
   */
  public int size();
  
  
  /**
   * The criteria that produced this result set.
   */
  public SearchCriteria getSearchCriteria();
}
