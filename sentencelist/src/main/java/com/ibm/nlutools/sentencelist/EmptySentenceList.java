/*
 * Sentence list with no content: size is zero, every lookup and move returns null, and change
 * notices are ignored. GoToSentenceNumberAction passes it to the editor input, and then sets the
 * sentence on the opened editor directly.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.ISentenceList;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.HashMap;

class EmptySentenceList implements ISentenceList
{
  private final GoToSentenceNumberAction action;

  EmptySentenceList(final GoToSentenceNumberAction action)
  {
    this.action = action;
  }

  @Override
  public SentenceGroup getSentenceAt(int index)
  {
    return null;
  }

  @Override
  public int size()
  {
    return 0;
  }

  public SentenceGroup getNextSentence()
  {
    return null;
  }

  public SentenceGroup getPreviousSentence()
  {
    return null;
  }

  @Override
  public SentenceGroup moveNext()
  {
    return null;
  }

  @Override
  public SentenceGroup movePrev()
  {
    return null;
  }

  @Override
  public SearchCriteria getSearchCriteria()
  {
    return null;
  }

  /**
   * Changes are dropped, since there is no stored sentence to update.
   */
  @Override
  public void sentenceChanged(HashMap changedValues)
  {
  }

  public IFindTarget getFindTarget()
  {
    return null;
  }
}
