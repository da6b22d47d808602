/*
 * Updates the class and status columns for only the rows handled before a classification run was
 * canceled.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class UpdateSelectedRunnable implements Runnable
{
  private final Item[] itemsArray;
  private final ClassifyResultsRunnable runnable;
  
  UpdateSelectedRunnable(final ClassifyResultsRunnable o, final Item[] itemsArray)
  {
    runnable = o;
    this.itemsArray = itemsArray;
  }

  @Override
  public void run()
  {
    // itemsArray is the leading part of the selection, so its indexes line up with those in
    // results.
    runnable.action.sentenceList.changeColumnValue(itemsArray, runnable.results, runnable.action.sentenceList
      .getPropertyLabel("CLASS_TREE"), false); //$NON-NLS-1$
    final Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
    runnable.action.sentenceList.changeColumnValue(itemsArray, status, "Named Entity Status", false); //$NON-NLS-1$
  }
}
