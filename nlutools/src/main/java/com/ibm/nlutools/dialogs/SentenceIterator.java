/*
 * Declares a cursor over sentences: hasNext tells whether a current sentence exists, next
 * advances, and the getters read its fields.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DataAccessException;

public interface SentenceIterator {

  public boolean hasNext();
  public void next();
  
  public String getContext() throws DataAccessException;

  public String[] getAction() throws DataAccessException;

  public String getClassedSentence() throws DataAccessException;

  public double getWeight();
  

}
