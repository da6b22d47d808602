/*
 * Opens the word dictionary for the sentence list; failures are printed.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

/**
 * "Show Word Dictionary" action.
 * 
 */
class OpenWordDictionaryAction extends Action
{
  private final SentenceList sentenceList;

  OpenWordDictionaryAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    try {
      sentenceList.showDictionary("Word");
    } catch (final Exception e) {
      // Any exception is only printed to the console.
      e.printStackTrace();
    }
  }
}
