/*
 * Updates the class column and the Named Entity Status column for all selected rows after a
 * classification run that was not canceled.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class UpdateAllRunnable implements Runnable
{
  private final ClassifyResultsRunnable runnable;
  
  UpdateAllRunnable(final ClassifyResultsRunnable o)
  {
    runnable = o;
  }

  @Override
  public void run()
  {
    // Just update the column
    runnable.action.sentenceList.changeColumnValue(runnable.items, runnable.results, runnable.action.sentenceList
      .getPropertyLabel("CLASS_TREE"), false); //$NON-NLS-1$
    // A single UNVERIFIED value is passed for the status column of all the rows.
    final Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
    runnable.action.sentenceList.changeColumnValue(runnable.items, status, "Named Entity Status", false); //$NON-NLS-1$
  }
}
