package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

/**
 * "Show Phrase Dictionary" action.
 * 
 */
class SentenceListClosure36 extends Action
{
  private final SentenceList sentenceList;

  SentenceListClosure36(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    try {
      // Failures are only printed; the user sees no error.
      sentenceList.showDictionary("Phrase");
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
