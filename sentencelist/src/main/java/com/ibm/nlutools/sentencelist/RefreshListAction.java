package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

/**
 * The Refresh Action handler.
 * 
 */
class RefreshListAction extends Action
{
  private final SentenceList sentenceList;

  RefreshListAction(final SentenceList sentenceList)
  {
    super();
    this.sentenceList = sentenceList;
  }

  /**
   * With the index at -1, the rebuilt headers show no sort direction image.
   */
  public void run()
  {
    // Clear the last sort status
    sentenceList.lastSortedColumnIndex = -1;
    sentenceList.refresh();
  }
}
