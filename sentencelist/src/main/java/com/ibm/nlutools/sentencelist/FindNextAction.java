/*
 * Repeats the last find forwards and reports on the status line when nothing more matches.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

/**
 * The Find Next Action handler.
 * 
 */
class FindNextAction extends Action
{
  private final SentenceList sentenceList;

  FindNextAction(final SentenceList sentenceList)
  {
    super();
    this.sentenceList = sentenceList;
  }

  /*
   * @see org.eclipse.jface.action.Action#run()
   */
  public void run()
  {
    // Nothing happens until a find option has been set.
    if (null != sentenceList.findOption) {
      final int rc = sentenceList.findNextAndSelect(sentenceList.findOption);
      // A return of -1 means no match.
      if (-1 == rc) {
        sentenceList.statusMgr.setMessage(Messages.getString("FindDialog.Sentence_not_found")); //$NON-NLS-1$
      }
    }
  }
}
