/*
 * Opens the phrase dictionary for the sentence list; failures are printed, not shown.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

/**
 * "Show Phrase Dictionary" action.
 * 
 */
class OpenPhraseDictionaryAction extends Action
{
  private final SentenceList sentenceList;

  OpenPhraseDictionaryAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    try {
      sentenceList.showDictionary("Phrase");
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
