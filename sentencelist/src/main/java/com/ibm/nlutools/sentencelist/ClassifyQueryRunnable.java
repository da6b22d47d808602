package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Item;

/**
 * Generates sentence groups for the selection and collects them into the shared vector, one per
 * row and null where a row has none.
 */
class ClassifyQueryRunnable implements IRunnableWithProgress
{
  private final Item[] items;
  private final Vector sentenceGroups;

  private final RunNamedEntityModelAction action;

  ClassifyQueryRunnable(final RunNamedEntityModelAction action, final Item[] selection, final Vector sgs)
  {
    this.action = action;
    this.items = selection;
    this.sentenceGroups = sgs;
  }

  @Override
  public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
  {
    final SentenceGroup[] sgs = action.sentenceList.generateSentenceGroups(items, monitor, false);
    // A null array leaves the vector empty, so the query step then has nothing to process.
    if (null == sgs) {
      return;
    }
    for (int i = 0; i < sgs.length; i++) {
      // A null group is kept too, so vector positions match selection positions.
      sentenceGroups.add(sgs[i]);
    }
  }
}
