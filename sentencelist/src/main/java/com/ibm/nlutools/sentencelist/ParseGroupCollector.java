package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;

/**
 * Gathers the sentence groups for the selected rows into the shared vector, one entry per row.
 */
class ParseGroupCollector implements IRunnableWithProgress {
  private final TableTreeItem[] items;
  private final Vector sentenceGroups;

  private final ReparseSelectionAction action;

  ParseGroupCollector(ReparseSelectionAction action, TableTreeItem[] items, Vector sentenceGroups) {
    this.action = action;
    this.items = items;
    this.sentenceGroups = sentenceGroups;
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    SentenceGroup[] sg = action.sentenceList.generateSentenceGroups(items, monitor, false);
    // A null array leaves the vector empty.
    if (sg == null)
      return;
    // A null group is kept too, so each group stays at its selected item's position; the task
    // skips it.
    for (int i = 0; i < sg.length; i++)
      sentenceGroups.add(sg[i]);
  }
}
